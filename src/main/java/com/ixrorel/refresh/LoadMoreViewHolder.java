/*
 * Abstract wrapper around a load-more view. Subclasses say through isStandard whether a pull
 * passed its threshold, and react to drag progress in onDrag.
 */
package com.ixrorel.refresh;

import android.view.View;

public abstract class LoadMoreViewHolder <T extends View> {

    private T headerView;

    public LoadMoreViewHolder(T headerView) {
        this.headerView = headerView;
    }

    public T getHeaderView() {
        return headerView;
    }

    /**
     * 进入临界点，进入正式刷新步骤
     */
    public abstract boolean isStandard();

    /**
     * 拖动中
     * @param ratio 拖动与最大高度的比例
     */
    public abstract void onDrag(float ratio);

}
