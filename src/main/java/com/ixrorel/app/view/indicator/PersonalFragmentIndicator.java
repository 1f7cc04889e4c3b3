/*
 * Adapter for a two-tab MagicIndicator navigator, one tab for works and one for likes, each
 * showing its count, with a colour-fading title per tab and a shared line indicator. Tab clicks go
 * to the listener given at construction, which receives the tab index. The counts are read only
 * when getTitleView builds a title, so a count set later shows only on titles built after that.
 */
package com.ixrorel.app.view.indicator;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixrorel.basic.utils.UIUtils;

import java.util.Locale;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 描述：个人中心页面 指示器
 */
public class PersonalFragmentIndicator extends CommonNavigatorAdapter {

    /**
     * These counts appear in the tab titles and are both 0 until their setters run.
     */
    private int creakCount;
    private int likeCount;

    private OnItemClickListener onItemClickListener;

    public PersonalFragmentIndicator(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // The count is fixed: index 0 builds the works tab and any other index builds the likes
        // tab.
        return 2;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // Applies 25dp of padding on each side of the title, converted to pixels.
        int padding = (int) UIUtils.dip2px(context, 25);
        SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
        // For example, with creakCount 12, index 0 reads "作品 12", and with likeCount 3, index 1
        // reads "喜欢 3".
        simplePagerTitleView.setText(index == 0 ? String.format(Locale.CHINA, "作品 %d", creakCount) : String.format(Locale.CHINA, "喜欢 %d", likeCount));
        simplePagerTitleView.setTextSize(15);
        simplePagerTitleView.setPadding(padding, 0, padding, 0);
        // Each title keeps its own index, so a click reports its own tab; with a null listener the
        // click is ignored.
        simplePagerTitleView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(index);
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
        linePagerIndicator.setRoundRadius(5);
        linePagerIndicator.setLineWidth(UIUtils.dip2px(context, 50));
        // MODE_EXACTLY makes the line use the fixed 50dp width rather than following the title
        // width.
        linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        // The leading edge accelerates and the trailing edge decelerates, so the line stretches
        // and then shrinks as it moves between tabs.
        linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
        linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        return linePagerIndicator;
    }

    public void setCreakCount(int creakCount) {
        this.creakCount = creakCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
