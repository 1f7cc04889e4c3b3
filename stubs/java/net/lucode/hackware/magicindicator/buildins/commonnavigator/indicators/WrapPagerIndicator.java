/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) WrapPagerIndicator: a filled
 * rounded box behind the current title's text, sliding with the pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

public class WrapPagerIndicator extends BasePagerIndicator {

    private float roundRadius;
    private int horizontalPadding;
    private int verticalPadding;
    private final RectF rect = new RectF();
    private final RectF fromBox = new RectF();
    private final RectF toBox = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    /** Room left and right of the text. */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    /** Room above and below the text. */
    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        invalidate();
    }

    @Override
    protected void drawMark(Canvas canvas, int index, View from, View to, float offset) {
        box(from, fromBox);
        box(to, toBox);
        // Always linear here; MagicIndicator's WrapPagerIndicator paces the box's edges with
        // settable start and end interpolators.
        rect.set(lerp(fromBox.left, toBox.left, offset), lerp(fromBox.top, toBox.top, offset),
                lerp(fromBox.right, toBox.right, offset), lerp(fromBox.bottom, toBox.bottom, offset));
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    /** The title's text, centred in the title, with the paddings around it. */
    private void box(View title, RectF out) {
        float width = title.getWidth();
        float height = title.getHeight();
        if (title instanceof TextView) {
            TextView text = (TextView) title;
            width = text.getPaint().measureText(text.getText().toString());
            Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
            height = metrics.bottom - metrics.top;
        }
        float centerX = title.getLeft() + title.getWidth() / 2f;
        float centerY = title.getTop() + title.getHeight() / 2f;
        out.set(centerX - width / 2 - horizontalPadding, centerY - height / 2 - verticalPadding,
                centerX + width / 2 + horizontalPadding, centerY + height / 2 + verticalPadding);
    }
}
