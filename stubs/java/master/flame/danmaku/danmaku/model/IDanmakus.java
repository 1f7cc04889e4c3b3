/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) danmaku collection type.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    /** The items, in the order they were added. */
    List<BaseDanmaku> getItems();
}
