/*
 * Converts dp to pixels; the added 0.5 makes an int cast round to the nearest pixel.
 */
package com.ixrorel.basic.utils;

import android.content.Context;

/**
 * 界面尺寸工具
 */
public class UIUtils {

    /**
     * dp 转 px
     */
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
