/*
 * Holds one music track or sound effect. Its fields are filled from JSON by Gson through the
 * @SerializedName keys, and it also keeps local playback and cache state. As a Parcelable it can
 * pass between Android components. writeToParcel and the Parcel constructor move the same nineteen
 * values in the same order, and CREATOR rebuilds an instance on the receiving side. The type field
 * tells the two kinds apart with TYPE_MUSIC or TYPE_EFFECT.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// 音乐、音效内容
public class MusicBean implements Parcelable {
    /**
     * Values for type, which separates a music track from a sound effect. A bean whose type was
     * never set holds 0, which matches neither constant.
     */
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_EFFECT = 2;
    private int type;
    @SerializedName("musicId")
    private long musicId;
    @SerializedName("title")
    private String title;
    @SerializedName("shortTitle")
    private String shortTitle;
    @SerializedName("audioUrl")
    private String audioUrl;
    @SerializedName("duration")
    private long duration;
    @SerializedName("cover")
    private String cover;
    @SerializedName("smallCover")
    private String smallCover;
    @SerializedName("level")
    private int level;
    @SerializedName("actor")
    private String actor;
    @SerializedName("tags")
    private String tags;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("effectUrl")
    private String effectUrl;// 音效曲
    // 扩展字段
    private String cacheFile;// 缓存文件
    private boolean isStartPlay;
    private int position;
    private String realPath;
    private float progress;

    public String getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(String cacheFile) {
        this.cacheFile = cacheFile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public void setEffectUrl(String effectUrl) {
        this.effectUrl = effectUrl;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isStartPlay() {
        return isStartPlay;
    }

    public void setStartPlay(boolean startPlay) {
        isStartPlay = startPlay;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Empty constructor for Gson, which uses a no-args constructor when one exists, and for
     * building a bean by hand.
     */
    public MusicBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in MusicBean(Parcel). Adding, removing or
        // reordering a field must be done in both places, or every later value is read into the
        // wrong field.
        dest.writeInt(this.type);
        dest.writeLong(this.musicId);
        dest.writeString(this.title);
        dest.writeString(this.shortTitle);
        dest.writeString(this.audioUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.cover);
        dest.writeString(this.smallCover);
        dest.writeInt(this.level);
        dest.writeString(this.actor);
        dest.writeString(this.tags);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.effectUrl);
        dest.writeString(this.cacheFile);
        // The flag is sent as one byte, 1 or 0.
        dest.writeByte(this.isStartPlay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeString(this.realPath);
        dest.writeFloat(this.progress);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. It is protected, so
     * outside code rebuilds beans through CREATOR.
     */
    protected MusicBean(Parcel in) {
        this.type = in.readInt();
        this.musicId = in.readLong();
        this.title = in.readString();
        this.shortTitle = in.readString();
        this.audioUrl = in.readString();
        this.duration = in.readLong();
        this.cover = in.readString();
        this.smallCover = in.readString();
        this.level = in.readInt();
        this.actor = in.readString();
        this.tags = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.effectUrl = in.readString();
        this.cacheFile = in.readString();
        // Any nonzero byte reads as true. writeToParcel only ever writes 1 or 0.
        this.isStartPlay = in.readByte() != 0;
        this.position = in.readInt();
        this.realPath = in.readString();
        this.progress = in.readFloat();
    }

    /**
     * Android looks up this static field by name to turn a Parcel back into a MusicBean or to
     * allocate an array of them.
     */
    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel source) {
            return new MusicBean(source);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
