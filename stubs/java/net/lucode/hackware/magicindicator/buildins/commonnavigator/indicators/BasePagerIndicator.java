/*
 * Part of the MagicIndicator (net.lucode.hackware.magicindicator) stand-in: what its indicators
 * share, where the mark stands between the titles.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Collections;
import java.util.List;

abstract class BasePagerIndicator extends View implements IPagerIndicator {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<View> titleViews = Collections.emptyList();
    private int position;
    private float offset;

    BasePagerIndicator(Context context) {
        super(context);
    }

    @Override
    public void onTitleViewsChanged(List<View> titleViews) {
        this.titleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = titleViews.size();
        if (count == 0) {
            return;
        }
        int index = Math.max(0, Math.min(position, count - 1));
        View from = titleViews.get(index);
        View to = titleViews.get(Math.min(index + 1, count - 1));
        if (from.getWidth() > 0) {
            drawMark(canvas, index, from, to, offset);
        }
    }

    /** Draws the mark offset (0..1) of the way from title from (at index) to title to. */
    protected abstract void drawMark(Canvas canvas, int index, View from, View to, float offset);

    protected static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
