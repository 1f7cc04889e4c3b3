/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) tab title type. The title
 * views are Views; CommonNavigator tells them how selected they are.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /** The tab became the current one (and the pager is at rest). */
    void onSelected(int index, int totalCount);

    /** Another tab became the current one. */
    void onDeselected(int index, int totalCount);

    /** While scrolling: this tab is leavePercent (0..1) of the way from being the current one. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** While scrolling: this tab is enterPercent (0..1) of the way to being the current one. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
