/*
 * Adapts ListRefreshView to the refresh library's ViewHolder, with every callback left empty,
 * isStandard false and a reported width of zero.
 */
package com.ixrorel.app.refresh;

import com.ixrorel.refresh.ViewHolder;

/**
 * @describe 列表刷新视图处理者
 */
public class ListVerticalRefreshHolder extends ViewHolder<ListRefreshView> {


    public ListVerticalRefreshHolder(ListRefreshView view) {
        super(view);
    }

    @Override
    public boolean isStandard() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDrag(float offset) {

    }

    @Override
    public int getWidth() {
        return 0;
    }
}
