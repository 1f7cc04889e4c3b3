/*
 * A ScrollView that treats a touch made while the soft keyboard is up as a request to close the
 * keyboard, not to scroll. Each constructor registers a global-layout listener on the host
 * window's decor view. That listener compares the visible window height between layouts and flips
 * the shared isShowInput flag, which onTouchEvent reads. The context passed in must be an
 * Activity, because checkResult casts it.
 */
package com.ixrorel.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.ixrorel.basic.utils.InputMethodUtil;

public class EditTextScrollView extends ScrollView {

    private InputMethodUtil inputMethodUtil;
    // 是否显示键盘
    private boolean isShowInput;


    public EditTextScrollView(Context context) {
        super(context);
        checkResult();
    }

    public EditTextScrollView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        checkResult();
    }

    public EditTextScrollView(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkResult();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the keyboard is hidden the event goes to the ScrollView handler, so the view
        // scrolls by touch.
        if (inputMethodUtil == null) {
            // The helper is created on the first touch and reused after that.
            inputMethodUtil = new InputMethodUtil();
        }
        if (isShowInput) {
            inputMethodUtil.hideSoftInput(this);
            // Consuming the event means this touch only hides the keyboard, and the content does
            // not scroll until the flag clears.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * getContext() must itself be an Activity instance, otherwise the cast throws
     * ClassCastException during construction.
     */
    private void checkResult() {
        final View decorView = ((Activity) getContext()).getWindow()
                .getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // This holds the visible height from the last counted layout. A value of 0
                    // means nothing has been measured yet, so the first callback only records a
                    // baseline.
                    int rootViewVisibleHeight;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // r is the part of the window not covered by system UI such as the
                        // keyboard, so its height shrinks when the keyboard opens.
                        int height = r.height();
                        if (rootViewVisibleHeight == 0) {
                            rootViewVisibleHeight = height;
                            return;
                        }
                        // 高度不变时，什么也不用做，直接返回即可
                        if (rootViewVisibleHeight == height) {
                            return;
                        }
                        // 根据显示前后高度差来判断键盘是否显示了出来
                        int dis = rootViewVisibleHeight - height;
                        // A shrink of more than 200 px counts as the keyboard opening. For
                        // example, a baseline of 1800 and a new height of 1000 give dis 800, so
                        // the flag is set and 1000 becomes the baseline. Changes of 200 px or less
                        // keep the old baseline.
                        if (dis > 200) {
                            // 键盘显示出来了
                            isShowInput = true;
                            rootViewVisibleHeight = height;
                            return;
                        }
                        dis = height - rootViewVisibleHeight;
                        // A growth of more than 200 px counts as closing. For example, going from
                        // 1000 back to 1800 gives 800, the flag clears and 1800 becomes the
                        // baseline.
                        if (dis > 200) {
                            // 键盘被收回去了
                            isShowInput = false;
                            rootViewVisibleHeight = height;
                        }
                    }
                });
    }
}
