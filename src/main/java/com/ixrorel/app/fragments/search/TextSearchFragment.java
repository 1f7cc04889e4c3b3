/*
 * Plugs empty tip and search hooks into BaseSearchFragment, so no request is sent.
 */
package com.ixrorel.app.fragments.search;

public class TextSearchFragment extends BaseSearchFragment{
    @Override
    protected void getTips(String key) {

    }

    @Override
    protected void getSearch(String keyword) {

    }
}
