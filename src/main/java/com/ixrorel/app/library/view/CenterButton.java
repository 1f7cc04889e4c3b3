/*
 * Button that draws its left compound drawable and its text as one centred group instead of
 * starting at the left edge.
 */
package com.ixrorel.app.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 在中部显示的按钮
 */

public class CenterButton extends Button {

    public CenterButton(Context context) {
        super(context);
    }

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            float width = textWidth + drawable.getIntrinsicWidth() + drawablePadding;
            // Shifts the canvas by half the unused width. For example, view 200, text 80, drawable
            // 24 and padding 8 give a group of 112 and a shift of 44. Without a left drawable
            // nothing moves.
            canvas.translate((getWidth() - width) / 2f, 0);
        }
        super.onDraw(canvas);
    }
}
