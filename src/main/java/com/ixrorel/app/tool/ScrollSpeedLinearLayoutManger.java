/*
 * RecyclerView linear layout manager whose smooth scrolls run at a fixed time per pixel. The
 * constructor derives scrollSpeed from screen density, and each smoothScrollToPosition builds a
 * LinearSmoothScroller that reads that value.
 */
package com.ixrorel.app.tool;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.ixrorel.basic.recycler.LinearLayoutManager;

/**
 * 控制滚动速度的RecyclerView的LayoutManger
 *
 */

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    private Context context;
    /**
     * Replaced in the constructor by updateScrollSpeed, so scrollers always see the density-based
     * value.
     */
    private float scrollSpeed = 0.03f;

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
        updateScrollSpeed();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManger.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. scrollSpeed already holds 0.1 × density, so dividing by
                // density gives 0.1 ms on every screen; for example, density 3 gives 0.3 / 3, and
                // 1000 px take 100 ms.
                return scrollSpeed / displayMetrics.density;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    private void updateScrollSpeed() {
        scrollSpeed = 0.1f * context.getResources().getDisplayMetrics().density;
    }
}
