/*
 * Stand-in for DanmakuFlameMaster's (master.flame.danmaku) displayer constants.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    /** Text drawn with an outline (the width is the style's value). */
    int DANMAKU_STYLE_STROKEN = 2;
}
