/*
 * A ViewPager whose swiping by finger can be switched off. While noScroll is true, both touch
 * hooks return false, so the pager neither intercepts nor consumes drags, and page changes are
 * left to calls such as setCurrentItem.
 */
package com.ixrorel.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * noScroll starts true, so a new pager ignores swipes until setCanScroll(false) is called.
 */
public class DisScrollViewPager extends ViewPager {
    /**
     * 是否禁止滑动
     */
    private boolean noScroll = true;

    public DisScrollViewPager(Context context) {
        super(context);
    }

    public DisScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument is stored straight into noScroll, so passing true blocks swiping and passing
     * false restores it.
     */
    public void setCanScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep the whole gesture, so a drag inside a page is not
        // taken over by the pager.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
