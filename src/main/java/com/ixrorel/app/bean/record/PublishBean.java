/*
 * Holds one work being published: its id, the main voice track, the looping music track, the
 * effect tracks and their display entries, the background photo, lyrics, duration and an upload
 * status. As a Parcelable, writeToParcel and the Parcel constructor pass the ten fields in the
 * same order. The three lists are sent as typed lists and rebuilt through each element type's
 * CREATOR. The only public constructor takes the id, so every other field starts as null or 0
 * until it is set.
 */
package com.ixrorel.app.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

// 用户发布记录
public class PublishBean implements Parcelable {

    /**
     * Upload status codes for status. 0 matches none of them, so a new bean has no valid status
     * until setStatus is called.
     */
    public final static int STATUS_UP_ING = 0x01;// 上传中
    public final static int STATUS_UP_ERROR = 0x02;// 上传失败
    public final static int STATUS_UP_WAIT = 0x03;// 等待上传

    private String id;// 作品id
    private VoiceTrackBean mainVoiceTrack;// 主音轨
    private VoiceTrackBean musicVoiceTrack;// 循环音轨
    private List<VoiceTrackBean> effects;// 音效音轨
    private List<EditControlEffectBean> effectDisplays;// 音效显示
    private PhotoBean photoBean;// 背景信息
    private long textId;// 文字id（单条添加的数据）
    private int status;// 不同状态（上传中、上传失败）
    private ArrayList<LyricBean> lyrics;
    private long duration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.mainVoiceTrack, flags);
        dest.writeParcelable(this.musicVoiceTrack, flags);
        // writeTypedList writes a length followed by each element. A null list is written as -1
        // and comes back as null from createTypedArrayList, so null survives the round trip.
        dest.writeTypedList(this.effects);
        dest.writeTypedList(this.effectDisplays);
        dest.writeParcelable(this.photoBean, flags);
        dest.writeLong(this.textId);
        dest.writeInt(this.status);
        dest.writeTypedList(this.lyrics);
        dest.writeLong(this.duration);
    }

    /**
     * Only id is set here; the lists stay null, so callers must fill them or handle null before
     * iterating.
     */
    public PublishBean(String id) {
        this.id = id;
    }

    /**
     * Reads back in writeToParcel's order. Each list is rebuilt as an ArrayList using the element
     * type's CREATOR.
     */
    protected PublishBean(Parcel in) {
        this.id = in.readString();
        // The class loader lets readParcelable find VoiceTrackBean's CREATOR.
        this.mainVoiceTrack = in.readParcelable(VoiceTrackBean.class.getClassLoader());
        this.musicVoiceTrack = in.readParcelable(VoiceTrackBean.class.getClassLoader());
        this.effects = in.createTypedArrayList(VoiceTrackBean.CREATOR);
        this.effectDisplays = in.createTypedArrayList(EditControlEffectBean.CREATOR);
        this.photoBean = in.readParcelable(PhotoBean.class.getClassLoader());
        this.textId = in.readLong();
        this.status = in.readInt();
        this.lyrics = in.createTypedArrayList(LyricBean.CREATOR);
        this.duration = in.readLong();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VoiceTrackBean getMainVoiceTrack() {
        return mainVoiceTrack;
    }

    public void setMainVoiceTrack(VoiceTrackBean mainVoiceTrack) {
        this.mainVoiceTrack = mainVoiceTrack;
    }

    public VoiceTrackBean getMusicVoiceTrack() {
        return musicVoiceTrack;
    }

    public void setMusicVoiceTrack(VoiceTrackBean musicVoiceTrack) {
        this.musicVoiceTrack = musicVoiceTrack;
    }

    public List<VoiceTrackBean> getEffects() {
        return effects;
    }

    public void setEffects(List<VoiceTrackBean> effects) {
        this.effects = effects;
    }

    public List<EditControlEffectBean> getEffectDisplays() {
        return effectDisplays;
    }

    public void setEffectDisplays(List<EditControlEffectBean> effectDisplays) {
        this.effectDisplays = effectDisplays;
    }

    public PhotoBean getPhotoBean() {
        return photoBean;
    }

    public void setPhotoBean(PhotoBean photoBean) {
        this.photoBean = photoBean;
    }

    public long getTextId() {
        return textId;
    }

    public void setTextId(long textId) {
        this.textId = textId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<LyricBean> getLyrics() {
        return lyrics;
    }

    public void setLyrics(ArrayList<LyricBean> lyrics) {
        this.lyrics = lyrics;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Android looks this field up by name to rebuild a PublishBean or an array of them.
     */
    public static final Creator<PublishBean> CREATOR = new Creator<PublishBean>() {
        @Override
        public PublishBean createFromParcel(Parcel source) {
            return new PublishBean(source);
        }

        @Override
        public PublishBean[] newArray(int size) {
            return new PublishBean[size];
        }
    };
}
