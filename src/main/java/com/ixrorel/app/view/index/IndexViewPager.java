/*
 * ViewPager that reports a selection of page 0 on the first setCurrentItem call, when the pager is
 * already on page 0 and would not fire onPageSelected itself. It keeps the last listener added so
 * it can call it directly.
 */
package com.ixrorel.app.view.index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class IndexViewPager extends ViewPager {

    /**
     * Only the most recently added listener is kept, and it must be added before the first
     * setCurrentItem(0).
     */
    private OnPageChangeListener mOnPageChangeListener;

    private int mCurItem = -1;

    public IndexViewPager(@NonNull Context context) {
        super(context);
    }

    public IndexViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
        super.addOnPageChangeListener(listener);
    }

    @Override
    public void setCurrentItem(int item) {
        // the first selection of page 0 does not change the item, so notify the listener directly
        if (mCurItem == -1 && item == 0) {
            mOnPageChangeListener.onPageSelected(item);
        } else {
            super.setCurrentItem(item);
        }
        // This is set to 0 after every call, so only the very first call can take the direct path.
        mCurItem = 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

}
