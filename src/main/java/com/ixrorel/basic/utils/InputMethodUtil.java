/*
 * Shows or hides the soft keyboard for a view, and infers whether it is showing from how much of
 * the window the visible frame covers.
 */
package com.ixrorel.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputMethodUtil {

    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        // The input method shows only for a focused view, so focus is requested first.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 软键盘是否弹出：可见区域比窗口高度少了三分之一以上
     */
    public boolean isSoftShowing(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int screenHeight = decorView.getHeight();
        if (screenHeight == 0)
            return false;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // With a 1920px decor view and a visible frame ending at 1100, the difference of 820
        // exceeds 640, so the keyboard counts as showing.
        return screenHeight - rect.bottom > screenHeight / 3;
    }
}
