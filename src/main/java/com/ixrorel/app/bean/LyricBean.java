/*
 * Holds one lyric line. Gson fills it from the text, start and end keys, or callers fill it with
 * setters. It passes between Android components as a Parcelable and is rebuilt through CREATOR.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 一句歌词（文本）与它在作品中的起止时间（毫秒）
 */
public class LyricBean implements Parcelable {

    @SerializedName("text")
    private String text;

    @SerializedName("start")
    private int start;

    @SerializedName("end")
    private int end;

    /**
     * The empty constructor lets Gson and callers create a blank line and fill it through the
     * setters.
     */
    public LyricBean() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Android uses this CREATOR to rebuild a LyricBean from a Parcel, and newArray to build typed
     * arrays of them.
     */
    public static final Creator<LyricBean> CREATOR = new Creator<LyricBean>() {
        @Override
        public LyricBean createFromParcel(Parcel source) {
            return new LyricBean(source);
        }

        @Override
        public LyricBean[] newArray(int size) {
            return new LyricBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as text, start, end. The Parcel constructor must read them in that
        // same order, or each value would land in the wrong field.
        dest.writeString(this.text);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
    }

    protected LyricBean(Parcel in) {
        this.text = in.readString();
        this.start = in.readInt();
        this.end = in.readInt();
    }
}
