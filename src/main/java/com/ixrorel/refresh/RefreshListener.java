package com.ixrorel.refresh;

/**
 * Called once per release past the refresh or, in VerticalRefreshLayout, the load-more threshold.
 */
public interface RefreshListener {

    void onRefresh();

    void onLoadMore();

}
