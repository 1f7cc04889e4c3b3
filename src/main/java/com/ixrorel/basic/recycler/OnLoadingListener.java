package com.ixrorel.basic.recycler;

/**
 * 加载更多监听器
 * @see BasicAdapter
 */
public interface OnLoadingListener {
    /**
     * 加载更多回调函数
     */
    void onLoadMore();
}
