/*
 * Abstract wrapper that the refresh layouts drive. They size pulls with getWidth, pass drag ratios
 * to onDrag, test isStandard on release, and call onStart and onStop.
 */
package com.ixrorel.refresh;

import android.view.View;

public abstract class ViewHolder <T extends View> {

    private T headerView;

    public ViewHolder(T headerView) {
        this.headerView = headerView;
    }

    public T getView() {
        return headerView;
    }

    /**
     * The maximum pull distance: layouts clamp offsets to it and divide by it for the drag ratio.
     */
    public abstract int getWidth();

    /**
     * 进入临界点，进入正式刷新步骤
     */
    public abstract boolean isStandard();

    /**
     * 拖动中
     */
    public abstract void onDrag(float ratio);

    /**
     * 开始刷新
     */
    public abstract void onStart();

    public abstract void onStop();

}
