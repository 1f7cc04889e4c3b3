/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) indicator type: the View that
 * CommonNavigator lays under the titles to mark the current one.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * MagicIndicator's interface takes onPositionDataProvide and onPageScrollStateChanged, not
 * onTitleViewsChanged.
 */
public interface IPagerIndicator {

    /** The title views it marks, left to right, laid out in the indicator's own coordinates. */
    void onTitleViewsChanged(List<View> titleViews);

    /** position plus positionOffset (0..1) is where the mark stands between two titles. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
