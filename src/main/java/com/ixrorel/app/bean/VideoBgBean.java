/*
 * Holds a video background entry (id, video address and image address), filled from JSON by Gson
 * or built directly, and passed through a Parcel as a long followed by two strings.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoBgBean implements Parcelable {

    @SerializedName("videoId")
    private long videoId;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("imageUrl")
    private String imageUrl;

    public VideoBgBean() {
    }

    /**
     * Builds a complete entry in one call, without needing JSON.
     */
    public VideoBgBean(long videoId, String videoUrl, String imageUrl) {
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.videoId);
        dest.writeString(this.videoUrl);
        dest.writeString(this.imageUrl);
    }

    /**
     * Reads videoId, videoUrl and imageUrl in the order writeToParcel wrote them. Swapping the two
     * strings on one side only would exchange the two addresses.
     */
    protected VideoBgBean(Parcel in) {
        this.videoId = in.readLong();
        this.videoUrl = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Creator<VideoBgBean> CREATOR = new Creator<VideoBgBean>() {
        @Override
        public VideoBgBean createFromParcel(Parcel source) {
            return new VideoBgBean(source);
        }

        @Override
        public VideoBgBean[] newArray(int size) {
            return new VideoBgBean[size];
        }
    };
}
