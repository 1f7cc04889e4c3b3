/*
 * Behaves like the support LinearLayoutManager, except that an IndexOutOfBoundsException thrown
 * while laying out children is caught instead of propagating.
 */
package com.ixrorel.basic.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 重写了onLayoutChildren方法的LinearLayoutManager，布局时捕获IndexOutOfBoundsException，防止出现崩溃
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only the stack trace is printed; the exception is not rethrown, so the app keeps
            // running past that layout pass.
            e.printStackTrace();
        }
    }
}
