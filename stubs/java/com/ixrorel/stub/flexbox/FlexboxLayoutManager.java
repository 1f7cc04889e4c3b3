/*
 * Stand-in for flexbox 1.x's com.google.android.flexbox.FlexboxLayoutManager, the one built on the
 * support RecyclerView (flexbox 1.x is not served; the 3.0.0 on the class path extends androidx's
 * RecyclerView.LayoutManager and cannot be set on a support RecyclerView). Lays the items out in
 * rows, left to right, starting a new row when an item no longer fits (FlexWrap.WRAP); with
 * FlexWrap.NOWRAP everything stays on one row. Only the row directions are laid out.
 */
package com.ixrorel.stub.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.WRAP;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            if (flexWrap != FlexWrap.NOWRAP && x > left && x + width > right) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            if (flexDirection == FlexDirection.ROW_REVERSE) {
                layoutDecoratedWithMargins(view, right - (x - left) - width, y, right - (x - left), y + height);
            } else {
                layoutDecoratedWithMargins(view, x, y, x + width, y + height);
            }
            x += width;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
