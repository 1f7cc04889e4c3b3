/*
 * Describes one launch media entry, with ids, cover and image addresses, title, media and link
 * addresses, a media type and a status. These are mapped from JSON by Gson, plus three extra
 * fields that Gson matches by their own names. The whole bean can be passed through a Parcel, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LaunchMediaBean implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("appId")
    private int appId;
    @SerializedName("cover")
    private String cover;
    @SerializedName("imageUrl")// 图片
    private String imageUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("mediaUrl")
    private String mediaUrl;
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("mediaType")
    private int mediaType;
    @SerializedName("status")
    private int status;
    private int extraType;
    private String extraText;
    private String extraNote;


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    /**
     * Empty constructor for Gson or callers that set fields one by one.
     */
    public LaunchMediaBean() {
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints, five strings, two ints, one int and then two strings. The Parcel
     * constructor must read the same types in the same order, because a swap between, say, title
     * and mediaUrl would pass unnoticed, since both are strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.appId);
        dest.writeString(this.cover);
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.linkUrl);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.status);
        dest.writeInt(this.extraType);
        dest.writeString(this.extraText);
        dest.writeString(this.extraNote);
    }

    /**
     * Mirrors writeToParcel field by field: id and appId first, and extraText and extraNote last.
     */
    protected LaunchMediaBean(Parcel in) {
        this.id = in.readInt();
        this.appId = in.readInt();
        this.cover = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.mediaUrl = in.readString();
        this.linkUrl = in.readString();
        this.mediaType = in.readInt();
        this.status = in.readInt();
        this.extraType = in.readInt();
        this.extraText = in.readString();
        this.extraNote = in.readString();
    }

    /**
     * Static CREATOR that Android uses to unparcel this bean. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<LaunchMediaBean> CREATOR = new Creator<LaunchMediaBean>() {
        @Override
        public LaunchMediaBean createFromParcel(Parcel source) {
            return new LaunchMediaBean(source);
        }

        @Override
        public LaunchMediaBean[] newArray(int size) {
            return new LaunchMediaBean[size];
        }
    };
}
