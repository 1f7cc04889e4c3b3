/*
 * TextView that centres its text, together with a left compound drawable if there is one, by
 * shifting the canvas before the normal draw.
 */
package com.ixrorel.app.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CenterTextView extends AppCompatTextView {
    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取文字宽度
        float textWidth = getPaint().measureText(getText().toString());

        Drawable[] drawables = getCompoundDrawables();

        // Only the left drawable enters the width. Example: view width 300, text 100, icon 40 and
        // padding 10 give content 150 and a shift of 75; content wider than the view gives a
        // negative shift to the left.
        if (drawables[0] != null) {
            float contentWidth = textWidth + drawables[0].getIntrinsicWidth() + getCompoundDrawablePadding();
            canvas.translate((getWidth() - contentWidth) / 2, 0);
        } else {
            canvas.translate((getWidth() - textWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }
}
