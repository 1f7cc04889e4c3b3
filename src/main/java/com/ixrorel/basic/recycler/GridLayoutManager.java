/*
 * Subclasses the support library GridLayoutManager with the same constructors, changing only how a
 * layout pass handles an IndexOutOfBoundsException thrown while laying out children.
 */
package com.ixrorel.basic.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 重写了onLayoutChildren方法的GridLayoutManager，布局时捕获IndexOutOfBoundsException，防止出现崩溃
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is printed and swallowed, so that layout pass ends early instead of
        // crashing; other exceptions still propagate to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
