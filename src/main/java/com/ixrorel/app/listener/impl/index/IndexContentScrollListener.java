/*
 * Turns RecyclerView scroll-state changes into page-selection events for a snapping, page-like
 * list. A drag marks the scroll as user-driven. When scrolling settles, the SnapHelper finds the
 * view it snapped to and the LayoutManager gives its adapter position. The listener then receives
 * the view, the position and whether a drag started the scroll. The flag is cleared after every
 * settle, so a later programmatic scroll reports false.
 */
package com.ixrorel.app.listener.impl.index;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class IndexContentScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 是否从用户操作引起的。
     */
    private boolean fromUser;
    /**
     * 查找吸附的View。
     */
    private SnapHelper mSnapHelper;
    /**
     * Layout控制器。
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * 页面改变监听。
     */
    private PageChangeListener pageChangeListener;

    public IndexContentScrollListener(SnapHelper mSnapHelper, RecyclerView.LayoutManager mLayoutManager, PageChangeListener pageChangeListener) {
        this.mSnapHelper = mSnapHelper;
        this.mLayoutManager = mLayoutManager;
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // SETTLING is not handled, so a fling keeps the flag set by its preceding drag until the
        // list goes idle.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fromUser = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = mSnapHelper.findSnapView(mLayoutManager);
            // With no snapped view, for example an empty list, nothing is reported, but the flag
            // still resets.
            if (snapView == null) {
                fromUser = false;
                return;
            }
            int position = mLayoutManager.getPosition(snapView);
            // The page listener may be null; the flag is reset either way.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(snapView, position, fromUser);
            }
            fromUser = false;
        }
    }


    /**
     * 页面选中监听。
     */
    public interface PageChangeListener {
        void onPageSelected(View view, int position, boolean fromUser);
    }

}
