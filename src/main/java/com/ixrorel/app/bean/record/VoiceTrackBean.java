/*
 * Describes one audio track for the mixer: its id, file path, volume and optional range. It passes
 * between Android components as a Parcelable, and AudioMixingPlayController turns it into a
 * playable track.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音轨：lvm 文件路径、音量（0~1）和可选的范围
 */
public class VoiceTrackBean implements Parcelable {

    private String id;// 音轨id
    private String path;// lvm文件路径
    private float volume;// 音量
    private VoiceTrackRangeBean range;// 范围，为空时使用整个文件

    /**
     * Leaves range null, so the track covers the whole file until setRange is called.
     */
    public VoiceTrackBean(String id, String path, float volume) {
        this.id = id;
        this.path = path;
        this.volume = volume;
    }

    /**
     * Reads fields in the order writeToParcel writes them; the nested range uses its own class
     * loader so it can be rebuilt.
     */
    protected VoiceTrackBean(Parcel in) {
        this.id = in.readString();
        this.path = in.readString();
        this.volume = in.readFloat();
        // A range written as null comes back as null, keeping the whole-file meaning.
        this.range = in.readParcelable(VoiceTrackRangeBean.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public VoiceTrackRangeBean getRange() {
        return range;
    }

    /**
     * Passing null clears a range and returns the track to the whole file.
     */
    public void setRange(VoiceTrackRangeBean range) {
        this.range = range;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.path);
        dest.writeFloat(this.volume);
        // writeParcelable accepts a null range, so tracks without one round-trip unchanged.
        dest.writeParcelable(this.range, flags);
    }

    /**
     * Android rebuilds a VoiceTrackBean from a Parcel through this CREATOR.
     */
    public static final Creator<VoiceTrackBean> CREATOR = new Creator<VoiceTrackBean>() {
        @Override
        public VoiceTrackBean createFromParcel(Parcel source) {
            return new VoiceTrackBean(source);
        }

        @Override
        public VoiceTrackBean[] newArray(int size) {
            return new VoiceTrackBean[size];
        }
    };
}
