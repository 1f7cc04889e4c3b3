package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * These three fields hide the same-named fields in CreakBean, so each pair is stored twice and the
 * overrides read and write only the subclass copy.
 */
public class CreakDetailBean extends CreakBean {


    /**
     * Gson fills only this field for the "commentCount" key; the parent's field with the same name
     * stays at its default.
     */
    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("shareCount")
    private int shareCount;

    @SerializedName("hasDig")
    private boolean like;

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public int getShareCount() {
        return shareCount;
    }

    @Override
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    @Override
    public boolean isLike() {
        return like;
    }

    @Override
    public void setLike(boolean like) {
        this.like = like;
    }

    @Override
    public String toString() {
        return "CreakDetailBean{" +
                "commentCount=" + commentCount +
                ", shareCount=" + shareCount +
                ", like=" + like +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields, including its hidden copies of these counters, go first; these
        // three follow and are read back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        dest.writeByte(this.like ? (byte) 1 : (byte) 0);
    }

    public CreakDetailBean() {
    }

    /**
     * super(in) has to run first so the parent's fields are consumed before these three.
     */
    protected CreakDetailBean(Parcel in) {
        super(in);
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.like = in.readByte() != 0;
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
