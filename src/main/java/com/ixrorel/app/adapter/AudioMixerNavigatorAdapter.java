/*
 * Supplies a MagicIndicator common navigator with four tab titles and one rounded pill indicator
 * for the audio mixer screen. The navigator asks getCount for the tab count, then calls
 * getTitleView once per index and getIndicator once. Titles come from a fixed array, so the order
 * of that array is the order of the tabs.
 */
package com.ixrorel.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ixrorel.basic.utils.UIUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class AudioMixerNavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Tab labels in display order; getCount returns this array's length, so adding or removing an
     * entry changes the number of tabs and the valid index range for getTitleView.
     */
    private String[] sorts = {
            "变音", "场景", "修音", "音量"
    };

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setNormalColor(Color.rgb(255, 255, 255));
        simplePagerTitleView.setSelectedColor(Color.rgb(255, 255, 255));
        // The index must be below getCount, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        simplePagerTitleView.setText(sorts[index]);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        WrapPagerIndicator wrapPagerIndicator = new WrapPagerIndicator(context);
        // Alpha 25 of 255 gives white at roughly 10% opacity as the pill's fill.
        wrapPagerIndicator.setFillColor(Color.argb(25, 255, 255, 255));
        wrapPagerIndicator.setRoundRadius(UIUtils.dip2px(context, 16));
        // The padding sets how far the pill extends beyond the title text, 28dp to each side and
        // 9dp above and below; the 16dp radius rounds its corners.
        wrapPagerIndicator.setHorizontalPadding((int) UIUtils.dip2px(context, 28));
        wrapPagerIndicator.setVerticalPadding((int) UIUtils.dip2px(context, 9));
        return wrapPagerIndicator;
    }

    @Override
    public int getCount() {
        return sorts.length;
    }
}
