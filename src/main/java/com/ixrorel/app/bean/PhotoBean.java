/*
 * Holds a single cover location. Gson fills it from JSON, and it passes between Android components
 * as a Parcelable.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 作品封面：网络图片地址或本地图片路径
 */
public class PhotoBean implements Parcelable {

    /**
     * When reading, Gson accepts the photoUrl key or the url key. When writing, it always uses
     * photoUrl.
     */
    @SerializedName(value = "photoUrl", alternate = {"url"})
    private String url;

    public PhotoBean() {
    }

    /**
     * Reads back the one string that writeToParcel writes, so the two must stay in step if a field
     * is added.
     */
    protected PhotoBean(Parcel in) {
        this.url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null url is written and read back as null, so the round trip keeps an unset cover
        // unset.
        dest.writeString(this.url);
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel source) {
            return new PhotoBean(source);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
