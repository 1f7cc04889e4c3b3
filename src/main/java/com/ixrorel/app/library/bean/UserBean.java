/*
 * Holds a user's public profile and counters as a Parcelable. The parcel constructor reads the
 * eleven fields in exactly the order writeToParcel writes them. Parcels carry no field tags, so a
 * field added, removed or reordered on only one side shifts every later value. UserDetailBean and
 * MemberBean call super first on both sides, so these fields always lead their parcels.
 */
package com.ixrorel.app.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息
 */
public class UserBean implements Parcelable {

    /**
     * 用户展示 id
     */
    private String displayId;

    private String nickname;

    /**
     * May be null; writeParcelable writes a null marker for it, and readParcelable then returns
     * null.
     */
    private CoverBean avatar;

    /**
     * 生日（毫秒）
     */
    private long birthday;

    /**
     * 性别：1 男，2 女，0 未知
     */
    private int sex;

    private String signature;

    /**
     * 关注关系，见 FollowRelationUtil
     */
    private int followRelation;

    /**
     * 粉丝数
     */
    private int followers;

    /**
     * 关注数
     */
    private int following;

    /**
     * 作品数
     */
    private int creakCount;

    /**
     * 获赞数
     */
    private int likeCount;

    public UserBean() {
    }

    /**
     * The order is displayId, nickname, avatar, birthday, sex, signature, followRelation,
     * followers, following, creakCount, likeCount.
     */
    protected UserBean(Parcel in) {
        displayId = in.readString();
        nickname = in.readString();
        // CoverBean's class loader lets readParcelable find CoverBean.CREATOR; when writing, the
        // flags given to writeToParcel are passed on to the avatar.
        avatar = in.readParcelable(CoverBean.class.getClassLoader());
        birthday = in.readLong();
        sex = in.readInt();
        signature = in.readString();
        followRelation = in.readInt();
        followers = in.readInt();
        following = in.readInt();
        creakCount = in.readInt();
        likeCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayId);
        dest.writeString(nickname);
        dest.writeParcelable(avatar, flags);
        // Written with writeLong to match the long field; reading it with readInt would misread
        // every field after it.
        dest.writeLong(birthday);
        dest.writeInt(sex);
        dest.writeString(signature);
        dest.writeInt(followRelation);
        dest.writeInt(followers);
        dest.writeInt(following);
        dest.writeInt(creakCount);
        dest.writeInt(likeCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a plain UserBean; subclasses declare their own CREATOR so they come back as their
     * own type.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public CoverBean getAvatar() {
        return avatar;
    }

    public void setAvatar(CoverBean avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFollowRelation() {
        return followRelation;
    }

    public void setFollowRelation(int followRelation) {
        this.followRelation = followRelation;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getCreakCount() {
        return creakCount;
    }

    public void setCreakCount(int creakCount) {
        this.creakCount = creakCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
