/*
 * Describes one music category tag, parsed from JSON keys such as categoryId, name and parentId.
 * As a Parcelable it can be passed between Android components. writeToParcel and the Parcel
 * constructor carry the six fields in one shared order: a long, three strings, then two ints.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MusicTagBean implements Parcelable {

    @SerializedName("categoryId")
    private long mCategoryId;
    @SerializedName("name")
    private String mName;
    @SerializedName("alias")
    private String mAlias;
    /**
     * parentId is kept as a String while categoryId is a long. Matching a tag's parent against
     * another tag's id therefore needs a conversion on one side.
     */
    @SerializedName("parentId")
    private String mParentId;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("type")
    private int mType;

    public long getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(long mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmAlias() {
        return mAlias;
    }

    public void setmAlias(String mAlias) {
        this.mAlias = mAlias;
    }

    public String getmParentId() {
        return mParentId;
    }

    public void setmParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay in step with MusicTagBean(Parcel), or values land in the wrong
        // fields on the receiving side.
        dest.writeLong(this.mCategoryId);
        dest.writeString(this.mName);
        dest.writeString(this.mAlias);
        dest.writeString(this.mParentId);
        dest.writeInt(this.mStatus);
        dest.writeInt(this.mType);
    }

    /**
     * Empty constructor used by Gson when parsing and by code that builds a tag by hand.
     */
    public MusicTagBean() {
    }

    /**
     * Reads the same six values in the order they were written; protected so that rebuilding goes
     * through CREATOR.
     */
    protected MusicTagBean(Parcel in) {
        this.mCategoryId = in.readLong();
        this.mName = in.readString();
        this.mAlias = in.readString();
        this.mParentId = in.readString();
        this.mStatus = in.readInt();
        this.mType = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild tags, singly or as an array, from a Parcel.
     */
    public static final Creator<MusicTagBean> CREATOR = new Creator<MusicTagBean>() {
        @Override
        public MusicTagBean createFromParcel(Parcel source) {
            return new MusicTagBean(source);
        }

        @Override
        public MusicTagBean[] newArray(int size) {
            return new MusicTagBean[size];
        }
    };
}
