/*
 * Pager title that blends text colour and size while the pager scrolls, from size 15 when fully
 * normal to 20 when fully selected.
 */
package com.ixrorel.app.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 滑动修改
 */

public class ColorAndSizePagerTitleView extends SimplePagerTitleView {

    public ColorAndSizePagerTitleView(Context context) {
        super(context);
    }

    /**
     * Leaving tab: the colour fades toward mNormalColor and the size shrinks from 20 to 15 as leavePercent
     * goes from 0 to 1.
     */
    @Override
    public void onLeave(int leavingPercent, int leftToRight, float leavePercent, boolean leftToRight2) {
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor));

        // For example, leavePercent 0.5 gives size 17.5 and a colour halfway between the two.
        setTextSize(20 - 5 * leavePercent);
    }

    @Override
    public void onEnter(int enterPercent, int leftToRight, float enterPercent2, boolean leftToRight2) {
        // Mirror of onLeave: enterPercent2 0.4 gives size 17 and a colour 40% of the way to
        // mSelectedColor.
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent2, mNormalColor, mSelectedColor));
        setTextSize(15 + 5 * enterPercent2);
    }

    /**
     * Left empty so colour and size change only through the onEnter and onLeave blends.
     */
    @Override
    public void onSelected(int leavingPercent, int leftToRight) {
    }

    @Override
    public void onDeselected(int enterPercent, int leftToRight) {
    }
}
