/*
 * Extends the user detail with the login token, phone number and two account flags. Parcelling
 * goes down the chain: the constructor and writeToParcel first call the parent, which handles the
 * UserBean fields and then duang. The four fields here follow in the same order on both sides. Its
 * own CREATOR means a MemberBean read from a parcel comes back as a MemberBean, not as the parent
 * type.
 */
package com.ixrorel.app.library.bean;

import android.os.Parcel;

/**
 * 当前登录的用户：用户详情加登录凭证和账号状态
 */
public class MemberBean extends UserDetailBean {

    private String accessToken;

    private String mobile;

    /**
     * 1 表示新注册用户
     */
    private int isnewuser;

    /**
     * 1 表示已绑定手机
     */
    private int isbindmobile;

    public MemberBean() {
    }

    /**
     * super(in) has to come first because the parent fields are written first; reading these four
     * before it would shift every value.
     */
    protected MemberBean(Parcel in) {
        super(in);
        accessToken = in.readString();
        mobile = in.readString();
        isnewuser = in.readInt();
        isbindmobile = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(accessToken);
        dest.writeString(mobile);
        // Int fields default to 0, so a member whose flags were never set reads as 0 for both, not
        // 1.
        dest.writeInt(isnewuser);
        dest.writeInt(isbindmobile);
    }

    public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
        @Override
        public MemberBean createFromParcel(Parcel in) {
            return new MemberBean(in);
        }

        @Override
        public MemberBean[] newArray(int size) {
            return new MemberBean[size];
        }
    };

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsnewuser() {
        return isnewuser;
    }

    public void setIsnewuser(int isnewuser) {
        this.isnewuser = isnewuser;
    }

    public int getIsbindmobile() {
        return isbindmobile;
    }

    public void setIsbindmobile(int isbindmobile) {
        this.isbindmobile = isbindmobile;
    }
}
