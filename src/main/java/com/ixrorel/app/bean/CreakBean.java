/*
 * Holds one work parsed by Gson, with its audio, cover, author and counters. It derives avatar
 * URLs and a display id from the nested author, falling back when links are missing. It travels as
 * a Parcelable in a fixed field order, and CreakDetailBean reuses that order through super(in) and
 * the inherited writeToParcel.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.UserBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 创作实体
 */
public class CreakBean implements Parcelable {

    @SerializedName("creakId")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private long duration;

    @SerializedName("audioUrl")
    private String audioUrl;

    @SerializedName("soundUrl")
    private List<String> soundUrl;


    @SerializedName("covers")
    private CoverBean covers;

    @SerializedName("lyricText")
    private String lyricText;

    /**
     * Stored as the raw int from hasFollow; no meaning is given to its values here.
     */
    @SerializedName("hasFollow")
    private int followRelation;

    /**
     * Filled from digCount, the same key CommentBean keeps as a long in praiseNumber.
     */
    @SerializedName("digCount")
    private int likeCount;

    @SerializedName("textId")
    private String textId;

    @SerializedName("createTime")
    private long createTime;

    @SerializedName("reportIdentification")
    private String reportIdentification;

    /**
     * The nested author that every id and avatar helper below reads through, with a fallback when
     * it is null.
     */
    @SerializedName("author")
    private UserBean userBean;

    private long playStartTime;

    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("shareCount")
    private int shareCount;

    /**
     * hasDig is read into a boolean here, while CommentBean keeps the same key as an int.
     */
    @SerializedName("hasDig")
    private boolean like;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public List<String> getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(List<String> soundUrl) {
        this.soundUrl = soundUrl;
    }

    public CoverBean getCovers() {
        return covers;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public String getLyricText() {
        return lyricText;
    }

    public void setLyricText(String lyricText) {
        this.lyricText = lyricText;
    }

    public int getFollowRelation() {
        return followRelation;
    }

    public void setFollowRelation(int followRelation) {
        this.followRelation = followRelation;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getReportIdentification() {
        return reportIdentification;
    }

    public void setReportIdentification(String reportIdentification) {
        this.reportIdentification = reportIdentification;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public CreakBean() {
    }

    /**
     * Returns the author's display id, or "" when there is no author, so callers always get a
     * non-null string.
     */
    public String getUid() {
        return userBean != null ? userBean.getDisplayId() : "";
    }

    /**
     * Guards three links in turn: author, its avatar CoverBean, then getM. Any missing link yields
     * "", so an author with no avatar returns "" without calling getM.
     */
    public String getAvatarForMiddle() {
        return userBean != null && userBean.getAvatar() != null && userBean.getAvatar().getM() != null ? userBean.getAvatar().getM() : "";
    }

    /**
     * Same guard as getAvatarForMiddle, but reads getB.
     */
    public String getAvatarForBig() {
        return userBean != null && userBean.getAvatar() != null && userBean.getAvatar().getB() != null ? userBean.getAvatar().getB() : "";
    }

    /**
     * Same guard again, reading getS.
     */
    public String getAvatarForSmall() {
        return userBean != null && userBean.getAvatar() != null && userBean.getAvatar().getS() != null ? userBean.getAvatar().getS() : "";
    }

    /**
     * Unlike the string helpers, this returns null rather than a placeholder when there is no
     * author.
     */
    public CoverBean getUserAvatar() {
        return userBean != null ? userBean.getAvatar() : null;
    }

    /**
     * Used by Android to rebuild a CreakBean. CreakDetailBean declares its own CREATOR so its
     * instances come back as the subclass.
     */
    public static final Creator<CreakBean> CREATOR = new Creator<CreakBean>() {
        @Override
        public CreakBean createFromParcel(Parcel source) {
            return new CreakBean(source);
        }

        @Override
        public CreakBean[] newArray(int size) {
            return new CreakBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel format is these 17 values in this order, matched read for read by the Parcel
        // constructor and by subclasses calling super(in). A new field must go into the same spot
        // in both, or everything after it is misread.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.duration);
        dest.writeString(this.audioUrl);
        dest.writeStringList(this.soundUrl);
        // Nested beans are written with their class names so readParcelable can pick the right
        // creator; a null bean comes back null.
        dest.writeParcelable(this.covers, flags);
        dest.writeString(this.lyricText);
        dest.writeInt(this.followRelation);
        dest.writeInt(this.likeCount);
        dest.writeString(this.textId);
        dest.writeLong(this.createTime);
        dest.writeString(this.reportIdentification);
        dest.writeParcelable(this.userBean, flags);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        // One byte, 1 or 0; read back as true for any nonzero byte.
        dest.writeByte(this.like ? (byte) 1 : (byte) 0);
        dest.writeLong(this.playStartTime);
    }

    /**
     * Protected so CreakDetailBean can rebuild the shared fields through super(in).
     */
    protected CreakBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.duration = in.readLong();
        this.audioUrl = in.readString();
        this.soundUrl = in.createStringArrayList();
        this.covers = in.readParcelable(CoverBean.class.getClassLoader());
        this.lyricText = in.readString();
        this.followRelation = in.readInt();
        this.likeCount = in.readInt();
        this.textId = in.readString();
        this.createTime = in.readLong();
        this.reportIdentification = in.readString();
        this.userBean = in.readParcelable(UserBean.class.getClassLoader());
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        this.like = in.readByte() != 0;
        this.playStartTime = in.readLong();
    }
}
