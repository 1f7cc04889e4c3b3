/*
 * Holds one search-history entry, immutable after construction.
 */
package com.ixrorel.app.bean.search;

/**
 * 搜索历史：类型（见 BaseSearchFragment.SEARCH_TYPE_*）和搜索的文字
 */
public class SearchHistoryBean {

    private int mType;
    private String mContent;

    /**
     * Both values are fixed here, since the class has no setters.
     */
    public SearchHistoryBean(int type, String content) {
        this.mType = type;
        this.mContent = content;
    }

    public int getmType() {
        return mType;
    }

    public String getmContent() {
        return mContent;
    }
}
