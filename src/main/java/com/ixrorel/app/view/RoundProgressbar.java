/*
 * Draws a full background ring and, on top of it, a progress arc that starts at twelve o'clock and
 * sweeps clockwise by progress / max of a full turn. Both paints share one stroke width, converted
 * from dp to pixels. The setters clamp their values and request a redraw.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出进度弧
 */
public class RoundProgressbar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int max = 100;
    private int progress;

    public RoundProgressbar(Context context) {
        this(context, null);
    }

    public RoundProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 2.5 dp stroke, converted to pixels with the display density.
        float strokeWidth = 2.5f * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#4DFFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFD22C"));
    }

    /**
     * 换底环和进度弧的颜色与粗细（dp）
     */
    protected void setLook(int backgroundColor, int progressColor, float strokeDp) {
        float strokeWidth = strokeDp * getResources().getDisplayMetrics().density;
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Setters are synchronized and use postInvalidate, so they can be called off the UI thread; a
     * negative max becomes 0.
     */
    public synchronized void setMax(int max) {
        this.max = Math.max(max, 0);
        if (progress > this.max)
            progress = this.max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Progress is clamped to 0..max; for example, 150 with max 100 becomes 100.
        this.progress = Math.min(Math.max(progress, 0), max);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        // The oval is the centred square, inset by half the stroke so the stroke stays inside the
        // view. For example, a 100x60 view with a 4 px stroke gives left 22, top 2, right 78 and
        // bottom 58.
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // With max 0 only the ring is drawn, which avoids dividing by zero. Otherwise, progress 25
        // of 100 sweeps 90 degrees from -90.
        if (max > 0)
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
