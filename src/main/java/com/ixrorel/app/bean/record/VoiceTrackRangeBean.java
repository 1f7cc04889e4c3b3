/*
 * Describes a slice of a track in milliseconds. It is passed between components as a Parcelable.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音轨范围（毫秒）：从 begin 开始，持续 duration
 */
public class VoiceTrackRangeBean implements Parcelable {

    private int begin;// 起始位置
    private int duration;// 时长

    /**
     * With begin 2000 and duration 3000, the slice covers 2000 to 5000 ms of its file.
     */
    public VoiceTrackRangeBean(int begin, int duration) {
        this.begin = begin;
        this.duration = duration;
    }

    /**
     * Reads begin then duration, the same order writeToParcel writes them.
     */
    protected VoiceTrackRangeBean(Parcel in) {
        this.begin = in.readInt();
        this.duration = in.readInt();
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Both values are plain ints with no checks here; callers such as AudioMixingPlayController
     * clamp them to 0 before building a range.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.begin);
        dest.writeInt(this.duration);
    }

    /**
     * Android rebuilds a range from a Parcel through this CREATOR, including when it is nested
     * inside a VoiceTrackBean.
     */
    public static final Creator<VoiceTrackRangeBean> CREATOR = new Creator<VoiceTrackRangeBean>() {
        @Override
        public VoiceTrackRangeBean createFromParcel(Parcel source) {
            return new VoiceTrackRangeBean(source);
        }

        @Override
        public VoiceTrackRangeBean[] newArray(int size) {
            return new VoiceTrackRangeBean[size];
        }
    };
}
