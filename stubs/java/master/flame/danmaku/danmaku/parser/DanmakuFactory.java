/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) DanmakuFactory: makes danmakus by type.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** A new danmaku of the type (BaseDanmaku.TYPE_*). */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
