package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of getCreak: the counters and like flag are CreakBean's own (fields of the same JSON names here
 * would make Gson refuse the class).
 */
public class CreakDetailBean extends CreakBean {

    @Override
    public int describeContents() {
        return 0;
    }

    public CreakDetailBean() {
    }

    protected CreakDetailBean(Parcel in) {
        super(in);
    }

    /**
     * Without this CREATOR, unparceling through the class name would produce a plain CreakBean.
     */
    public static final Parcelable.Creator<CreakDetailBean> CREATOR = new Parcelable.Creator<CreakDetailBean>() {
        @Override
        public CreakDetailBean createFromParcel(Parcel source) {
            return new CreakDetailBean(source);
        }

        @Override
        public CreakDetailBean[] newArray(int size) {
            return new CreakDetailBean[size];
        }
    };
}
