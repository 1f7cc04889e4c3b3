/*
 * A work category parsed by Gson through the SerializedName fields and passed between components
 * as a Parcelable. sortType picks the kind of list that the listing shows.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 作品分类：sortType 0 分类，1 推荐，2 关注，3 排行。
 */
public class CreakSortBean implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("cover")
    private String cover;

    @SerializedName("sortType")
    private int sortType;

    /**
     * The empty public constructor leaves every field at its default until Gson fills it.
     */
    public CreakSortBean() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getSortType() {
        return sortType;
    }

    public static final Creator<CreakSortBean> CREATOR = new Creator<CreakSortBean>() {
        @Override
        public CreakSortBean createFromParcel(Parcel source) {
            return new CreakSortBean(source);
        }

        @Override
        public CreakSortBean[] newArray(int size) {
            return new CreakSortBean[size];
        }
    };

    @Override
    public int describeContents() {
        // It returns 0 because the bean carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, cover, sortType. The Parcel constructor
        // must read them in this same order, so changing one side means changing the other.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeInt(this.sortType);
    }

    /**
     * The fields are read back in the order that writeToParcel wrote them; CREATOR uses this
     * constructor for every unparcel.
     */
    protected CreakSortBean(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.cover = in.readString();
        this.sortType = in.readInt();
    }
}
