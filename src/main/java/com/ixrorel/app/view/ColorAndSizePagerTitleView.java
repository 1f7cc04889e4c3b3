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
     * Leaving tab: the colour fades toward b_3 and the size shrinks from 20 to 15 as leavePercent
     * goes from 0 to 1.
     */
    @Override
    public void a(int leavingPercent, int leftToRight, float leavePercent, boolean leftToRight2) {
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, a_4, b_3));

        setTextSize(20 - 5 * leavePercent);
    }

    /**
     * Entering tab: the mirror of leaving, with size growing from 15 to 20.
     */
    @Override
    public void b(int enterPercent, int leftToRight, float enterPercent2, boolean leftToRight2) {
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent2, b_3, a_4));
        setTextSize(15 + 5 * enterPercent2);
    }

    /**
     * Integer overloads do nothing. Only the float variants animate.
     */
    @Override
    public void a(int leavingPercent, int leftToRight) {
    }

    @Override
    public void b(int enterPercent, int leftToRight) {
    }
}
