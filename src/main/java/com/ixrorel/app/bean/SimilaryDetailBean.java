/*
 * Bundles two counts with a nested EssayBean and UserBean, filled from JSON by Gson and passed
 * through a Parcel as one object. The nested beans are written with writeParcelable and read back
 * with their own class loaders, in the same order as they were written.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.library.bean.UserBean;
import com.google.gson.annotations.SerializedName;

/**
 * 具体信息
 */
public class SimilaryDetailBean implements Parcelable {
    @SerializedName("creakCount")
    private long creakCount;
    @SerializedName("userCount")
    private long userCount;
    /**
     * The JSON key "text" holds an EssayBean object rather than a string.
     */
    @SerializedName("text")
    private EssayBean text;
    @SerializedName("user")
    private UserBean user;

    public long getCreakCount() {
        return creakCount;
    }

    public void setCreakCount(long creakCount) {
        this.creakCount = creakCount;
    }

    public long getUserCount() {
        return userCount;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }

    public EssayBean getText() {
        return text;
    }

    public void setText(EssayBean text) {
        this.text = text;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.creakCount);
        dest.writeLong(this.userCount);
        dest.writeParcelable(this.text, flags);
        dest.writeParcelable(this.user, flags);
    }

    public SimilaryDetailBean() {
    }

    /**
     * Reads the two longs first and then the two nested beans, matching writeToParcel. Each class
     * loader lets readParcelable resolve the stored class name.
     */
    protected SimilaryDetailBean(Parcel in) {
        this.creakCount = in.readLong();
        this.userCount = in.readLong();
        this.text = in.readParcelable(EssayBean.class.getClassLoader());
        this.user = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android uses to unparcel this bean through the protected constructor.
     */
    public static final Creator<SimilaryDetailBean> CREATOR = new Creator<SimilaryDetailBean>() {
        @Override
        public SimilaryDetailBean createFromParcel(Parcel source) {
            return new SimilaryDetailBean(source);
        }

        @Override
        public SimilaryDetailBean[] newArray(int size) {
            return new SimilaryDetailBean[size];
        }
    };
}
