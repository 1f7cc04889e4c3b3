/*
 * Holds the on-screen span of one effect block. It is passed between Android components as a
 * Parcelable. The id ties the block to its mixer track, while left and width change as the block
 * moves or resizes.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑页音效块的显示位置（像素）：left 含半屏的起点偏移，width 为音效时长对应的宽度
 */
public class EditControlEffectBean implements Parcelable {

    private String id;// 音效id，与混音器中的音轨id相同
    private int left;
    private int width;

    /**
     * id has no setter, so an instance stays bound to one effect; only position and width can be
     * updated.
     */
    public EditControlEffectBean(String id, int left, int width) {
        this.id = id;
        this.left = left;
        this.width = width;
    }

    protected EditControlEffectBean(Parcel in) {
        this.id = in.readString();
        this.left = in.readInt();
        this.width = in.readInt();
    }

    public String getId() {
        return id;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The right edge is derived rather than stored: left 120 and width 80 give 200.
     */
    public int getRight() {
        return left + width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, left, width must match the read order in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeInt(this.left);
        dest.writeInt(this.width);
    }

    /**
     * Android rebuilds blocks from a Parcel through this CREATOR.
     */
    public static final Creator<EditControlEffectBean> CREATOR = new Creator<EditControlEffectBean>() {
        @Override
        public EditControlEffectBean createFromParcel(Parcel source) {
            return new EditControlEffectBean(source);
        }

        @Override
        public EditControlEffectBean[] newArray(int size) {
            return new EditControlEffectBean[size];
        }
    };
}
