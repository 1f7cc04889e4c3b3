/*
 * Shows recording progress as yellow segments on a faint white background. setMaxDuration must run
 * after measurement, because it derives the pixels per duration unit from getMeasuredWidth.
 * setDuration then maps a duration to the live x, and cacheData freezes that x as a finished
 * segment. deleteLastData drops the newest frozen segment, and onDraw paints the frozen segments
 * first, then the live one.
 */
package com.ixrorel.app.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.basic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音进度
 */
public class RecordProgressView extends View {

    private float pointWidth = 0;
    private Paint mPaint;
    private float spaceWidth = 0;
    private float progress = 0;
    private int maxDuration;
    /**
     * Absolute right edges in px, oldest first; each segment begins spaceWidth after the previous
     * edge.
     */
    private List<Float> floats = new ArrayList<>();

    public RecordProgressView(Context context) {
        super(context);
        init(context);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        spaceWidth = UIUtils.dip2px(context, 2);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(0xff, 0xe2, 0x0b));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = (int) maxDuration;
        // Example: measured width 1000 and maxDuration 60000 give a pointWidth of about 0.0167, so
        // setDuration(30000) puts progress at 500. Called before measurement, the width is 0,
        // pointWidth is 0 and nothing is drawn.
        pointWidth = (float) getMeasuredWidth() / this.maxDuration;
    }

    public void setDuration(long duration) {
        progress = duration * pointWidth;
        postInvalidate();
    }

    public void cacheData() {
        floats.add(progress);
        // With progress at 0, the live segment stays hidden until a later setDuration moves it
        // past the last cached edge.
        progress = 0;
    }

    public void deleteLastData() {
        if (floats.size() > 0) {
            floats.remove(floats.size() - 1);
        }
        progress = 0;
        // invalidate rather than postInvalidate, so this must be called on the UI thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(0x19, 0xff, 0xff, 0xff));
        float last = 0f;
        for (Float aFloat : floats) {
            // The first segment starts at 0; every later one starts spaceWidth after the previous
            // edge, which leaves a visible gap.
            canvas.drawRect(last == 0 ? 0 : (last + spaceWidth), 0, aFloat, getBottom(), mPaint);
            last = aFloat;
        }
        float left = last == 0 ? 0 : last + spaceWidth;
        // The live segment is drawn only when it reaches past the last frozen edge plus the gap.
        if (left < progress) {
            canvas.drawRect(left, 0, progress, getBottom(), mPaint);
        }
    }
}
