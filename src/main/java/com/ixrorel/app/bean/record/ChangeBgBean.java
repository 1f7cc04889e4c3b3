/*
 * Describes one background image choice. The photo fields and a nested CoverBean come from JSON by
 * their @SerializedName keys, while a selection flag and the dynamic background's video and
 * animated cover are extra state. As a Parcelable, writeToParcel and the Parcel constructor carry
 * all fifteen values in one matching order. CREATOR rebuilds the bean on the receiving side.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.library.bean.CoverBean;
import com.google.gson.annotations.SerializedName;

public class ChangeBgBean implements Parcelable {
    /**
     * Selection flag. It is declared first but parcelled after coverBean; only the matching write
     * and read order matters.
     */
    private boolean mIsSelcet;
    @SerializedName("photoId")
    private long mPhotoId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("photoUrl")
    private String mPhontoUrl;
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    /**
     * The JSON key is exactly "staus", so changing this string changes which server key fills
     * mStaus.
     */
    @SerializedName("staus")
    private int mStaus;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("safeLevel")
    private int mSafeLevel;
    @SerializedName("tags")
    private String mTags;
    @SerializedName("createTime")
    private long mCreateTime;
    @SerializedName("updateTime")
    private long mUpdateTime;
    /**
     * Nested cover object. It is parcelled with writeParcelable, so a null cover comes back as
     * null.
     */
    @SerializedName("covers")
    private CoverBean coverBean;

    // 动态背景的视频和动图封面
    private String videoUrl;
    /**
     * videoUrl and dynamicCover have getters but no setters here. They are filled only by
     * reflective deserialization such as Gson's, or by the Parcel constructor.
     */
    private String dynamicCover;

    public boolean ismIsSelcet() {
        return mIsSelcet;
    }

    public void setmIsSelcet(boolean mIsSelcet) {
        this.mIsSelcet = mIsSelcet;
    }

    public long getmPhotoId() {
        return mPhotoId;
    }

    public void setmPhotoId(long mPhotoId) {
        this.mPhotoId = mPhotoId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmPhontoUrl() {
        return mPhontoUrl;
    }

    public void setmPhontoUrl(String mPhontoUrl) {
        this.mPhontoUrl = mPhontoUrl;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getmStaus() {
        return mStaus;
    }

    public void setmStaus(int mStaus) {
        this.mStaus = mStaus;
    }

    public int getmLevel() {
        return mLevel;
    }

    public void setmLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    public int getmSafeLevel() {
        return mSafeLevel;
    }

    public void setmSafeLevel(int mSafeLevel) {
        this.mSafeLevel = mSafeLevel;
    }

    public String getmTags() {
        return mTags;
    }

    public void setmTags(String mTags) {
        this.mTags = mTags;
    }

    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public long getmUpdateTime() {
        return mUpdateTime;
    }

    public void setmUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDynamicCover() {
        return dynamicCover;
    }

    public CoverBean getCoverBean() {
        return coverBean;
    }

    public void setCoverBean(CoverBean coverBean) {
        this.coverBean = coverBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match ChangeBgBean(Parcel) field by field. Inserting a field in one
        // place only shifts every later value.
        dest.writeLong(this.mPhotoId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mPhontoUrl);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mStaus);
        dest.writeInt(this.mLevel);
        dest.writeInt(this.mSafeLevel);
        dest.writeString(this.mTags);
        dest.writeLong(this.mCreateTime);
        dest.writeLong(this.mUpdateTime);
        // Passing flags on lets the nested CoverBean write itself under the same flags.
        dest.writeParcelable(this.coverBean, flags);
        // The flag is sent as one byte, 1 or 0.
        dest.writeByte(this.mIsSelcet ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeString(this.dynamicCover);
    }

    /**
     * Empty constructor used by Gson when parsing and by code that builds a bean by hand.
     */
    public ChangeBgBean() {
    }

    protected ChangeBgBean(Parcel in) {
        this.mPhotoId = in.readLong();
        this.mTitle = in.readString();
        this.mPhontoUrl = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mStaus = in.readInt();
        this.mLevel = in.readInt();
        this.mSafeLevel = in.readInt();
        this.mTags = in.readString();
        this.mCreateTime = in.readLong();
        this.mUpdateTime = in.readLong();
        // CoverBean's class loader lets readParcelable find the nested type's CREATOR.
        this.coverBean = in.readParcelable(CoverBean.class.getClassLoader());
        // Any nonzero byte reads as selected.
        this.mIsSelcet = in.readByte() != 0;
        this.videoUrl = in.readString();
        this.dynamicCover = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild a ChangeBgBean or an array of them.
     */
    public static final Creator<ChangeBgBean> CREATOR = new Creator<ChangeBgBean>() {
        @Override
        public ChangeBgBean createFromParcel(Parcel source) {
            return new ChangeBgBean(source);
        }

        @Override
        public ChangeBgBean[] newArray(int size) {
            return new ChangeBgBean[size];
        }
    };
}
