/*
 * Holds one comment parsed by Gson, with its author, audio data and a nested list of replies of
 * the same type, plus playback, panel and position state. It is Parcelable: writeToParcel writes
 * every field in a fixed order, the Parcel constructor reads them back in that order, and replies
 * are rebuilt recursively through CREATOR.
 */
package com.ixrorel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.app.library.bean.UserBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentBean implements Parcelable {

    /**
     * Used by Android to rebuild a comment, and by the Parcel constructor to rebuild each reply in
     * childList.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    @SerializedName("commentId")
    private long commentId;
    @SerializedName("contentId")
    private long contentId;
    @SerializedName("parentId")
    private long parentId;
    @SerializedName("toUserId")
    private long toUserId;
    /**
     * The field is named uid but Gson fills it from the JSON key userId.
     */
    @SerializedName("userId")
    private long uid;
    @SerializedName("content")
    private String content;
    /**
     * Kept as the raw int sent under hasDig, while CreakBean reads the same key into a boolean.
     */
    @SerializedName("hasDig")
    private int hasPraise;
    // 点赞数量
    @SerializedName("digCount")
    private long praiseNumber;
    @SerializedName("duration")
    private long duration;
    @SerializedName("audioPath")
    private String audioUrl;
    @SerializedName("soundUrl")
    private List<String> soundUrl;
    @SerializedName("replayCount")
    private long replayCount;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("author")
    private UserBean author;
    private boolean isPlaying;
    /**
     * Replies share this type, so a reply can carry its own childList and nesting may go several
     * levels deep.
     */
    @SerializedName("replayList")
    private List<CommentBean> childList;
    private boolean isShowPanel;
    //是否是神回复
    private boolean isGod;

    public int getViewTime() {
        return viewTime;
    }

    public void setViewTime(int viewTime) {
        this.viewTime = viewTime;
    }

    /**
     * Declared after its accessors but parceled right after praiseNumber. Only the write and read
     * sequences fix the Parcel layout, not declaration order.
     */
    @SerializedName("viewTime")
    private int viewTime;

    public boolean isGod() {
        return isGod;
    }

    public void setGod(boolean god) {
        isGod = god;
    }

    private int parentPosition;

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    private boolean isParent;

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(long replayCount) {
        this.replayCount = replayCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }

    public long getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(long praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public boolean isShowPanel() {
        return isShowPanel;
    }

    public void setShowPanel(boolean showPanel) {
        isShowPanel = showPanel;
    }

    public List<CommentBean> getChildList() {
        return childList;
    }

    public void setChildList(List<CommentBean> childList) {
        this.childList = childList;
    }

    /**
     * No-arg constructor used by Gson and by code that builds comments by hand. Fields start at 0,
     * null and false.
     */
    public CommentBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel format: the Parcel constructor must read the same types in
        // the same order. A new field must go into the same spot in both, or every later value is
        // read from the wrong place.
        dest.writeLong(this.uid);
        dest.writeString(this.content);
        dest.writeLong(this.duration);
        dest.writeString(this.audioUrl);
        // A null list is written as a marker and comes back null from createStringArrayList, not
        // as an empty list.
        dest.writeStringList(this.soundUrl);
        // Writes the author's class name first, so readParcelable can find its creator with the
        // class loader passed on read.
        dest.writeParcelable(this.author, flags);
        dest.writeLong(this.commentId);
        dest.writeLong(this.contentId);
        dest.writeLong(this.parentId);
        dest.writeLong(this.toUserId);
        dest.writeLong(this.replayCount);
        dest.writeLong(this.createTime);
        dest.writeInt(this.hasPraise);
        dest.writeLong(this.praiseNumber);
        dest.writeInt(this.viewTime);
        // Each reply is written through its own writeToParcel, so a reply tree is flattened depth
        // first into this parcel.
        dest.writeTypedList(this.childList);
        // Each boolean takes one byte, 1 for true and 0 for false; on read any nonzero byte counts
        // as true.
        dest.writeByte(this.isGod ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowPanel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isParent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.parentPosition);
        dest.writeInt(this.position);
    }

    /**
     * Reads in exactly the write order. For example, the fifth read must be createStringArrayList,
     * matching writeStringList as the fifth write.
     */
    protected CommentBean(Parcel in) {
        this.uid = in.readLong();
        this.content = in.readString();
        this.duration = in.readLong();
        this.audioUrl = in.readString();
        this.soundUrl = in.createStringArrayList();
        this.author = in.readParcelable(UserBean.class.getClassLoader());
        this.commentId = in.readLong();
        this.contentId = in.readLong();
        this.parentId = in.readLong();
        this.toUserId = in.readLong();
        this.replayCount = in.readLong();
        this.createTime = in.readLong();
        this.hasPraise = in.readInt();
        this.praiseNumber = in.readLong();
        this.viewTime = in.readInt();
        // Each reply is rebuilt by CREATOR, which calls back into this constructor once per nested
        // reply.
        this.childList = in.createTypedArrayList(CommentBean.CREATOR);
        this.isGod = in.readByte() != 0;
        this.isPlaying = in.readByte() != 0;
        this.isShowPanel = in.readByte() != 0;
        this.isParent = in.readByte() != 0;
        this.parentPosition = in.readInt();
        this.position = in.readInt();
    }

}
