/*
 * A tag entry with a name, a selected flag and an int type, all given to the constructor and
 * changeable through setters. It has no @SerializedName keys and no Parcel support.
 */
package com.ixrorel.app.bean.record;

public class ChangeBgTagBean {
    private String mTagName;
    private boolean mIsSelect;
    private int mType;

    public ChangeBgTagBean(String mTagName, boolean mIsSelect, int mType) {
        this.mTagName = mTagName;
        this.mIsSelect = mIsSelect;
        this.mType = mType;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public boolean ismIsSelect() {
        return mIsSelect;
    }

    public void setmIsSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}
