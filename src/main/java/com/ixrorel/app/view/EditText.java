/*
 * An AppCompatEditText that is built on the application context instead of the one it is given,
 * and that gives up focusability when it leaves its window.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 解决内存泄漏
 */
public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        // Because the application context is passed up, the view's context does not point at the
        // Activity that created it.
        super(context.getApplicationContext());
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Focusability is dropped before the superclass detach runs, so the view cannot take focus
        // once it is off-screen.
        setFocusable(false);
        setFocusableInTouchMode(false);
        super.onDetachedFromWindow();
    }
}
