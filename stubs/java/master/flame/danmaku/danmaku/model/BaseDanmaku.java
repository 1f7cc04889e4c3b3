/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) BaseDanmaku: one barrage item. The app
 * keeps what to draw in tag, its cache stuffer sets the size, and setTime says when it enters.
 */
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here, with no text, colour or size fields, unlike the library's abstract BaseDanmaku.
 */
public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stays at the top, centred. */
    public static final int TYPE_FIX_TOP = 5;

    /** The app's own data for drawing it. */
    public Object tag;
    /** Size measured by the cache stuffer, in pixels. */
    public float paintWidth;
    public float paintHeight;

    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** When it enters, in ms of the view's clock. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
