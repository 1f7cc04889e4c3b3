/*
 * Holds one image in three sizes and can be carried in Intents and Bundles as a Parcelable. The
 * parcel constructor must read s, m and b in the order writeToParcel writes them. A new field
 * needs the same position on both sides, or every later value shifts.
 */
package com.ixrorel.app.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片地址：小图 s、中图 m、大图 b
 */
public class CoverBean implements Parcelable {

    private String s;

    private String m;

    private String b;

    public CoverBean() {
    }

    /**
     * 三种尺寸使用同一地址
     */
    public CoverBean(String url) {
        // For example, new CoverBean(u) makes getS, getM and getB all return u.
        this(url, url, url);
    }

    public CoverBean(String s, String m, String b) {
        this.s = s;
        this.m = m;
        this.b = b;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected CoverBean(Parcel in) {
        s = in.readString();
        m = in.readString();
        b = in.readString();
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s);
        dest.writeString(m);
        dest.writeString(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, including the avatar nested
     * inside UserBean.
     */
    public static final Creator<CoverBean> CREATOR = new Creator<CoverBean>() {
        @Override
        public CoverBean createFromParcel(Parcel in) {
            return new CoverBean(in);
        }

        @Override
        public CoverBean[] newArray(int size) {
            return new CoverBean[size];
        }
    };
}
