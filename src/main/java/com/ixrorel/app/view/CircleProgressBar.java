/*
 * Reuses RoundProgressbar with its own colours and a 2 dp stroke, set in the constructor after the
 * base class has applied its defaults.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 播放进度圆环：总长 maxProgress，顺时针画出已播放部分
 */
public class CircleProgressBar extends RoundProgressbar {

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLook(Color.parseColor("#33101010"), Color.parseColor("#FF5A5F"), 2f);
    }

    public void setMaxProgress(int maxProgress) {
        // Only delegates to setMax, which clamps negative values to 0 and lowers the current
        // progress if needed.
        setMax(maxProgress);
    }
}
