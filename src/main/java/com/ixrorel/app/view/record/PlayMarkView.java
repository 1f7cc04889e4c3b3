/*
 * Draws one translucent black rectangle over the view's full height, spanning a horizontal range.
 * setDuration passes start and end through WaveDrawTool.durationToPx, stores the results and posts
 * a redraw. onDraw then shifts both edges right by half the screen width, so a value of 0 lands at
 * the horizontal screen center.
 */
package com.ixrorel.app.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.app.tool.WaveDrawTool;
import com.ixrorel.basic.utils.DeviceUtil;

/**
 * 播放标记
 */
public class PlayMarkView extends View {

    private Paint mPaint;
    private float start;
    private float end;
    private int halfScreenSize = 0;

    public PlayMarkView(Context context) {
        super(context);
        init(context);
    }

    public PlayMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(0x4d, 0, 0, 0));
        // Integer half of the screen width. It is the same left offset that EditorWaveView and
        // TimeScaleView start from, so marks line up with their lines and ticks.
        halfScreenSize = DeviceUtil.getScreenSize(context).widthPixels / 2;
    }

    public void setDuration(int start, int end) {
        this.start = WaveDrawTool.durationToPx(getContext(), start);
        this.end = WaveDrawTool.durationToPx(getContext(), end);
        // postInvalidate only queues the redraw, so this setter can be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(halfScreenSize + start, 0, halfScreenSize + end, getBottom(), mPaint);
    }
}
