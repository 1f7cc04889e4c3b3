/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) LinePagerIndicator: a line at
 * the bottom of the strip under the current title, sliding with the pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;

public class LinePagerIndicator extends BasePagerIndicator {

    /** The line is lineWidth wide, centred under the title; otherwise it spans the whole title. */
    public static final int MODE_EXACTLY = 2;

    /**
     * Only MODE_EXACTLY is defined here; any other mode, MagicIndicator's MODE_WRAP_CONTENT
     * included, spans the whole title as MODE_MATCH_EDGE does.
     */
    private int mode;
    private float lineWidth;
    /**
     * Fixed at 3dp here; MagicIndicator's indicator lets setLineHeight change it and also offers
     * setYOffset and setXOffset, which this stub lacks.
     */
    private final float lineHeight;
    private float roundRadius;
    private int[] colors = {Color.parseColor("#333333")};
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final RectF rect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineWidth = dp(20);
        lineHeight = dp(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    /** One colour per title, repeating; the line blends between them as it slides. */
    public void setColors(int... colors) {
        if (colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    /** Paces the line's left edge as it slides (linear unless set). */
    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    /** Paces the line's right edge as it slides, so the line stretches and shrinks on the way. */
    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    @Override
    protected void drawMark(Canvas canvas, int index, View from, View to, float offset) {
        float fromLeft = left(from);
        float toLeft = left(to);
        float fromRight = mode == MODE_EXACTLY ? fromLeft + lineWidth : from.getRight();
        float toRight = mode == MODE_EXACTLY ? toLeft + lineWidth : to.getRight();
        rect.set(lerp(fromLeft, toLeft, startInterpolator.getInterpolation(offset)), getHeight() - lineHeight,
                lerp(fromRight, toRight, endInterpolator.getInterpolation(offset)), getHeight());
        paint.setColor(ArgbEvaluatorHolder.eval(offset, colors[index % colors.length], colors[(index + 1) % colors.length]));
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    private float left(View title) {
        return mode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() - lineWidth) / 2 : title.getLeft();
    }
}
