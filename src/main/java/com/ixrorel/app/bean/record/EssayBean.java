/*
 * Holds one essay as Gson parses it. Setters let callers build or edit one, and it crosses Android
 * components as a Parcelable.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 随笔（录音时朗读的文字）
 */
public class EssayBean implements Parcelable {

    /**
     * When reading, Gson takes textId or id and converts it to a long. When writing, it always
     * uses textId.
     */
    @SerializedName(value = "textId", alternate = {"id"})
    private long id;
    @SerializedName("content")
    private String content;
    @SerializedName("tag")
    private String tag;// 标签，可为空
    @SerializedName("level")
    private float level;// 星级

    /**
     * The empty constructor is what Gson and callers use before filling fields.
     */
    public EssayBean() {
    }

    /**
     * Reads id, content, tag, level in the same order writeToParcel writes them; changing one
     * order without the other breaks every field after it.
     */
    protected EssayBean(Parcel in) {
        this.id = in.readLong();
        this.content = in.readString();
        this.tag = in.readString();
        this.level = in.readFloat();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.content);
        // A null tag is written as null and read back as null, so an essay without a tag keeps
        // none.
        dest.writeString(this.tag);
        dest.writeFloat(this.level);
    }

    /**
     * Android rebuilds an EssayBean from a Parcel through this CREATOR.
     */
    public static final Creator<EssayBean> CREATOR = new Creator<EssayBean>() {
        @Override
        public EssayBean createFromParcel(Parcel source) {
            return new EssayBean(source);
        }

        @Override
        public EssayBean[] newArray(int size) {
            return new EssayBean[size];
        }
    };
}
