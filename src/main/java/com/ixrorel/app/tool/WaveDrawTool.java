/*
 * Converts between waveform time and screen pixels at a fixed scale of 3dp per 50 ms, matching the
 * 50 ms spacing of the points from WavePointTool.
 */
package com.ixrorel.app.tool;

import android.content.Context;

import com.ixrorel.basic.utils.UIUtils;

/**
 * describe : 波形绘制工具
 */
public class WaveDrawTool {

    /**
     * 时长转px
     *
     * @return px
     */
    public static float durationToPx(Context context, float duration) {
        return duration * (UIUtils.dip2px(context, 3F) / 50F);
    }

    /**
     * px转时长
     *
     * @return 时长（ms）
     */
    public static int pxToDuration(Context context, float px) {
        // The cast truncates toward zero, so a round trip through durationToPx can lose just under
        // one millisecond.
        return (int) (px * (50F / UIUtils.dip2px(context, 3F)));
    }

}
