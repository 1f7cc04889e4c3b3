/*
 * Pairs an int drawable resource id with a title string for a function item. Both are set in the
 * constructor and can be replaced through the setters.
 */
package com.ixrorel.app.bean;

/**
 * 功能项
 */
public class FunctionItemBean {

    private int mDrawable;
    private String mStringTitle;

    public FunctionItemBean(int drawable, String title) {
        mDrawable = drawable;
        mStringTitle = title;
    }

    public int getmDrawable() {
        return mDrawable;
    }

    public void setmDrawable(int mDrawable) {
        this.mDrawable = mDrawable;
    }

    public String getmStringTitle() {
        return mStringTitle;
    }

    public void setmStringTitle(String mStringTitle) {
        this.mStringTitle = mStringTitle;
    }
}
