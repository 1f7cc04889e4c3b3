/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) timer: the danmaku clock's time.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    /** Milliseconds since the view started. */
    public long currMillisecond;
}
