/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) AndroidDisplayer; only its drawing
 * settings type, which DanmakuView hands to the cache stuffer, is used.
 */
package master.flame.danmaku.danmaku.model.android;

public final class AndroidDisplayer {

    private AndroidDisplayer() {
    }

    public static class DisplayerConfig {

        /** The text style (IDisplayer.DANMAKU_STYLE_*) and its value, from DanmakuContext. */
        public final int style;
        public final float[] styleValues;

        DisplayerConfig(int style, float[] styleValues) {
            this.style = style;
            this.styleValues = styleValues;
        }
    }
}
