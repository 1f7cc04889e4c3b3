/*
 * Supplies a two-tab indicator strip. getCount sizes it from TITLES, getTitleView builds one
 * colored title per index, and getIndicator draws a fixed-width rounded underline. No tab
 * switching happens here: each title only forwards its index to the OnTabClickListener given at
 * construction.
 */
package com.ixrorel.app.view.indicator;

import android.content.Context;
import android.graphics.Color;

import com.ixrorel.app.view.ColorAndSizePagerTitleView;
import com.ixrorel.basic.utils.UIUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 原创作品页的两个标签：0 全部，1 原创（与 OriginalCreakFragment 的 type 对应）
 */
public class TabNavigatorAdapter extends CommonNavigatorAdapter {

    /**
     * Order matters, because each array index is the value passed to onTabClick, so reordering the
     * array changes what each click means.
     */
    private static final String[] TITLES = {"全部", "原创"};

    /**
     * May be null; clicks are then ignored.
     */
    private OnTabClickListener onTabClickListener;

    public TabNavigatorAdapter(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorAndSizePagerTitleView titleView = new ColorAndSizePagerTitleView(context);
        titleView.setNormalColor(Color.parseColor("#80FFFFFF"));
        titleView.setSelectedColor(Color.WHITE);
        titleView.setText(TITLES[index]);
        // 20dp of padding on both sides widens each title's touch area and the gap between the two
        // titles.
        int padding = (int) UIUtils.dip2px(context, 20);
        titleView.setPadding(padding, 0, padding, 0);
        // index is captured per title view, so each view always reports its own position.
        titleView.setOnClickListener(v -> {
            if (onTabClickListener != null) {
                onTabClickListener.onTabClick(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setRoundRadius(5);
        indicator.setColors(Color.parseColor("#FFE20B"));
        // MODE_EXACTLY makes the line take the fixed 20dp width set below rather than the title's
        // width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(UIUtils.dip2px(context, 20));
        return indicator;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }
}
