package com.ixrorel.refresh;

/**
 * Called once per release past the refresh threshold.
 */
public interface RefreshListener {

    void onRefresh();

}
