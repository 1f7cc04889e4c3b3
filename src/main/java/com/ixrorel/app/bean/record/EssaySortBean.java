/*
 * Holds one essay category as Gson parses it. It travels between Android components as a
 * Parcelable.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 随笔分类
 */
public class EssaySortBean implements Parcelable {

    /**
     * The id stays a String and is read from categoryId or id; it is always written back as
     * categoryId.
     */
    @SerializedName(value = "categoryId", alternate = {"id"})
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;

    /**
     * Gson and callers start from this empty instance and fill it through setters.
     */
    public EssaySortBean() {
    }

    /**
     * Reads id, name, cover in the order writeToParcel writes them; the two must change together.
     */
    protected EssaySortBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the Parcel round trip as null, so a category without a cover stays
        // without one.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    /**
     * Android rebuilds an EssaySortBean from a Parcel through this CREATOR.
     */
    public static final Creator<EssaySortBean> CREATOR = new Creator<EssaySortBean>() {
        @Override
        public EssaySortBean createFromParcel(Parcel source) {
            return new EssaySortBean(source);
        }

        @Override
        public EssaySortBean[] newArray(int size) {
            return new EssaySortBean[size];
        }
    };
}
