/*
 * Shows the right compound drawable as a clear button only while the field has focus and text, and
 * clears the text when the button is tapped. Every text or focus change calls updateClearIcon, and
 * the constructors call it too so the icon starts hidden.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有文字且获得焦点时显示右侧 drawable，点击它清空文字
 */
public class ClearableEditText extends AppCompatEditText {

    public ClearableEditText(Context context) {
        super(context);
        updateClearIcon();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateClearIcon();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        // Only an ACTION_UP whose x falls within the icon's width to the left of the right padding
        // counts; for example, width 300, padding 10 and icon 24 give x >= 266. The event is then
        // consumed and super is not called.
        if (clear != null && clear.isVisible() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 清除按钮（xml 中的 drawableRight/drawableEnd）只在有焦点且有文字时显示
     */
    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] != null) {
            // Both visibility and alpha are set: alpha 0 keeps a hidden icon from being drawn, and
            // isVisible is what onTouchEvent checks.
            drawables[2].setVisible(hasFocus() && !TextUtils.isEmpty(getText()), false);
            drawables[2].setAlpha(hasFocus() && !TextUtils.isEmpty(getText()) ? 255 : 0);
        }
    }
}
