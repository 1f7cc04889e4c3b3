/*
 * Holds one creak item as exchanged with the server: Gson fills its fields from JSON keys given by
 * @SerializedName, and Android's Parcelable support copies it between components. writeToParcel
 * and the protected Parcel constructor form one pair that must stay in step, with CREATOR as the
 * entry point for unparceling. Three fields are nested parcelable beans (covers, author,
 * originalAuthor), and lyrics are a list of LyricBean. Several field names differ from their JSON
 * keys, and the accessors follow the keys.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.UserBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用于跟服务器交换的对象
 */
public class CreakServerBean implements Parcelable {
    /**
     * JSON key "creakId" fills the field named id, which is reached through getCreakId/setCreakId;
     * it is the first value written to and read from a Parcel.
     */
    @SerializedName("creakId")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("duration")
    private long duration;
    /**
     * Key "audioUrl" is stored in musicUrl, while its accessors are getAudioUrl/setAudioUrl, so
     * callers and JSON both use the audio name.
     */
    @SerializedName("audioUrl")
    private String musicUrl;
    /**
     * A JSON array of strings; it is parceled with writeStringList and rebuilt as an ArrayList by
     * createStringArrayList.
     */
    @SerializedName("soundUrl")
    private List<String> soundUrl;
    @SerializedName("covers")
    private CoverBean covers;
    /**
     * Key "lyricText" is parsed as a list of LyricBean objects and kept in lyricJson; the getter
     * and setter take the key's name.
     */
    @SerializedName("lyricText")
    private List<LyricBean> lyricJson;
    @SerializedName("hasFollow")
    private int hasFollow;
    @SerializedName("digCount")
    private int digCount;
    @SerializedName("textId")
    private String textId;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("reportIdentification")
    private String reportIdentification;
    @SerializedName("author")
    private UserBean author;
    @SerializedName("commentCount")
    private int commentCount;
    @SerializedName("shareCount")
    private int shareCount;
    /**
     * Unlike hasFollow, which is an int, this flag is a boolean, and in a Parcel it travels as a
     * single byte.
     */
    @SerializedName("hasDig")
    private boolean hasDig;
    @SerializedName("status")
    private int status;
    @SerializedName("videoId")
    private int videoId;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("isOriginal")
    private int isOriginal;// 是否原创
    @SerializedName("originalAuthor")
    private UserBean originalAuthor;// 原创作者

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
    }

    public UserBean getOriginalAuthor() {
        return originalAuthor;
    }

    public void setOriginalAuthor(UserBean originalAuthor) {
        this.originalAuthor = originalAuthor;
    }

    public String getCreakId() {
        return id;
    }

    public void setCreakId(String id) {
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
        return musicUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.musicUrl = audioUrl;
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

    public List<LyricBean> getLyricText() {
        return lyricJson;
    }

    public void setLyricText(List<LyricBean> lyricJson) {
        this.lyricJson = lyricJson;
    }

    public int getHasFollow() {
        return hasFollow;
    }

    public void setHasFollow(int hasFollow) {
        this.hasFollow = hasFollow;
    }

    public int getDigCount() {
        return digCount;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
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

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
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

    public boolean isHasDig() {
        return hasDig;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * No-argument constructor, so Gson or calling code can create an empty bean and fill it
     * afterwards.
     */
    public CreakServerBean() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written in a fixed order that the Parcel constructor reads back one for one. A
     * new field must go at the same position in both places, or every later value is read from the
     * wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.duration);
        dest.writeString(this.musicUrl);
        dest.writeStringList(this.soundUrl);
        // writeParcelable stores the nested bean's class name with its data, and it also accepts a
        // null cover.
        dest.writeParcelable(this.covers, flags);
        // writeTypedList writes no per-element class name, so the reading side has to supply
        // LyricBean.CREATOR.
        dest.writeTypedList(this.lyricJson);
        dest.writeInt(this.hasFollow);
        dest.writeInt(this.digCount);
        dest.writeString(this.textId);
        dest.writeLong(this.createTime);
        dest.writeString(this.reportIdentification);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
        // true is written as byte 1 and false as byte 0.
        dest.writeByte(this.hasDig ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeInt(this.videoId);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.isOriginal);
        dest.writeParcelable(this.originalAuthor, flags);
    }

    /**
     * Rebuilds the bean by reading in exactly the order writeToParcel wrote. It is protected, so
     * other code goes through CREATOR.
     */
    protected CreakServerBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.duration = in.readLong();
        this.musicUrl = in.readString();
        this.soundUrl = in.createStringArrayList();
        // Passing CoverBean's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.covers = in.readParcelable(CoverBean.class.getClassLoader());
        this.lyricJson = in.createTypedArrayList(LyricBean.CREATOR);
        this.hasFollow = in.readInt();
        this.digCount = in.readInt();
        this.textId = in.readString();
        this.createTime = in.readLong();
        this.reportIdentification = in.readString();
        this.author = in.readParcelable(UserBean.class.getClassLoader());
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
        // Any nonzero byte counts as true: 1 gives true and 0 gives false.
        this.hasDig = in.readByte() != 0;
        this.status = in.readInt();
        this.videoId = in.readInt();
        this.videoUrl = in.readString();
        this.isOriginal = in.readInt();
        this.originalAuthor = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<CreakServerBean> CREATOR = new Creator<CreakServerBean>() {
        @Override
        public CreakServerBean createFromParcel(Parcel source) {
            return new CreakServerBean(source);
        }

        @Override
        public CreakServerBean[] newArray(int size) {
            return new CreakServerBean[size];
        }
    };
}
