/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) DrawHandler; only its Callback, through
 * which DanmakuView reports to the app, is used.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {

        /** prepare(...) is done: the view may start. */
        void prepared();

        /** The clock moved on. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku came on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** No danmaku is left to draw. */
        void drawingFinished();
    }
}
