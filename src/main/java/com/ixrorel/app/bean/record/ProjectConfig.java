/*
 * Holds one project's settings as a plain data object that Gson can fill from JSON, using the key
 * named in each @SerializedName, and that Android can pass between components as a Parcelable. The
 * getters and setters read and write the fields directly, with no checks or copies. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and CREATOR connects
 * that constructor to Android's unparcelling.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.bean.LyricBean;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ProjectConfig implements Parcelable {

    /**
     * SOURCE retention keeps this annotation out of the class files, so nothing can read it at
     * runtime, while the int constants stay usable as compile-time values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceValue {
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
        int VALUE_4 = 4;
    }

    /**
     * Gson reads and writes each field under the JSON key in its annotation rather than under the
     * field name, and a key missing from the JSON leaves the field at 0 or null.
     */
    @SerializedName("id;")
    private long projectId;
    @SerializedName("max_duration")
    private long maxDuration;
    @SerializedName("duration")
    private long duration;
    @SerializedName("textId")
    private long textId;
    @SerializedName("text")
    private String text;
    /**
     * This can be null after JSON parsing or unparcelling when no list was present, so callers
     * must check it before iterating.
     */
    @SerializedName("lyrics")
    private ArrayList<LyricBean> lyrics;
    @SerializedName("mediaId")
    private String mediaId;
    @SerializedName("c_type")
    private int cType;
    @SerializedName("photoUrl")
    private String photoUrl;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("mlm")
    private String mlm;
    @SerializedName("dynamicCover")
    private String dynamicCover;
    @SerializedName("musicId")
    private String musicId;

    /**
     * The same null rule as for lyrics applies here.
     */
    @SerializedName("effectIds")
    private List<String> effectIds;

    @SerializedName("speechRecognitionId")
    private String speechRecognitionId;
    @SerializedName("similarity")
    private int similarity;

    /**
     * Gson can create instances through this no-argument constructor and then set the fields from
     * JSON.
     */
    public ProjectConfig() {
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTextId() {
        return textId;
    }

    public void setTextId(long textId) {
        this.textId = textId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored list itself, so changes the caller makes also change this object.
     */
    public ArrayList<LyricBean> getLyrics() {
        return lyrics;
    }

    /**
     * Keeps the passed list without copying it, so later changes the caller makes to it show up
     * here.
     */
    public void setLyrics(ArrayList<LyricBean> lyrics) {
        this.lyrics = lyrics;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getCType() {
        return cType;
    }

    public void setCType(int cType) {
        this.cType = cType;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMlm() {
        return mlm;
    }

    public void setMlm(String mlm) {
        this.mlm = mlm;
    }

    public String getDynamicCover() {
        return dynamicCover;
    }

    public void setDynamicCover(String dynamicCover) {
        this.dynamicCover = dynamicCover;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public List<String> getEffectIds() {
        return effectIds;
    }

    public void setEffectIds(List<String> effectIds) {
        this.effectIds = effectIds;
    }

    public String getSpeechRecognitionId() {
        return speechRecognitionId;
    }

    public void setSpeechRecognitionId(String speechRecognitionId) {
        this.speechRecognitionId = speechRecognitionId;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    /**
     * 0 means that none of the fields written below holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel layout, so each write must match the read at the same
     * position in the Parcel constructor. For example, adding a long after textId here but not
     * there would make text and every later field read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.projectId);
        dest.writeLong(this.maxDuration);
        dest.writeLong(this.duration);
        dest.writeLong(this.textId);
        dest.writeString(this.text);
        // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
        // null, so a null lyrics list survives the round trip.
        dest.writeTypedList(this.lyrics);
        dest.writeString(this.mediaId);
        dest.writeInt(this.cType);
        dest.writeString(this.photoUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.mlm);
        dest.writeString(this.dynamicCover);
        dest.writeString(this.musicId);
        // writeStringList and createStringArrayList handle a null list in the same way.
        dest.writeStringList(this.effectIds);
        dest.writeString(this.speechRecognitionId);
        dest.writeInt(this.similarity);
    }

    /**
     * Reads the fields in exactly the order that writeToParcel wrote them.
     */
    protected ProjectConfig(Parcel in) {
        this.projectId = in.readLong();
        this.maxDuration = in.readLong();
        this.duration = in.readLong();
        this.textId = in.readLong();
        this.text = in.readString();
        // LyricBean.CREATOR rebuilds each element, so LyricBean must stay Parcelable and keep a
        // matching CREATOR.
        this.lyrics = in.createTypedArrayList(LyricBean.CREATOR);
        this.mediaId = in.readString();
        this.cType = in.readInt();
        this.photoUrl = in.readString();
        this.videoUrl = in.readString();
        this.mlm = in.readString();
        this.dynamicCover = in.readString();
        this.musicId = in.readString();
        this.effectIds = in.createStringArrayList();
        this.speechRecognitionId = in.readString();
        this.similarity = in.readInt();
    }

    /**
     * Android looks this field up by its exact name when unparcelling, so it must stay public,
     * static and named CREATOR. newArray supplies correctly typed arrays for Parcel's array reads.
     */
    public static final Creator<ProjectConfig> CREATOR = new Parcelable.Creator<ProjectConfig>() {
        @Override
        public ProjectConfig createFromParcel(Parcel source) {
            return new ProjectConfig(source);
        }

        @Override
        public ProjectConfig[] newArray(int size) {
            return new ProjectConfig[size];
        }
    };
}
