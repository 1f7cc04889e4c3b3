/*
 * Single callback that hands over the entered keyword when a search is triggered.
 */
package com.ixrorel.app.listener;

/**
 * @desc
 * 确定键的监听
 */

public interface SearchListener {
    void onSearch(String keyword);
}
