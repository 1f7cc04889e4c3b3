/*
 * Adds an optional voice signature (Duang) to the user profile. Parcelling calls UserBean first
 * and then writes duang, and the parcel constructor reads in the same order. MemberBean builds on
 * this by appending its own fields after duang. Duang is itself Parcelable and is written as a
 * nested parcelable, so a user without one travels as null.
 */
package com.ixrorel.app.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户详情：基本信息加个人声音签名（Duang）
 */
public class UserDetailBean extends UserBean {

    /**
     * Null when the user has none; a null written with writeParcelable reads back as null.
     */
    private Duang duang;

    public UserDetailBean() {
    }

    protected UserDetailBean(Parcel in) {
        super(in);
        // Duang's class loader lets readParcelable find Duang.CREATOR.
        duang = in.readParcelable(Duang.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(duang, flags);
    }

    public static final Creator<UserDetailBean> CREATOR = new Creator<UserDetailBean>() {
        @Override
        public UserDetailBean createFromParcel(Parcel in) {
            return new UserDetailBean(in);
        }

        @Override
        public UserDetailBean[] newArray(int size) {
            return new UserDetailBean[size];
        }
    };

    public Duang getDuang() {
        return duang;
    }

    public void setDuang(Duang duang) {
        this.duang = duang;
    }

    /**
     * 声音签名：音频地址和时长（毫秒）
     */
    public static class Duang implements Parcelable {

        private String url;

        private long duration;

        public Duang() {
        }

        /**
         * Reads url and then duration, matching the order of writeToParcel.
         */
        protected Duang(Parcel in) {
            url = in.readString();
            duration = in.readLong();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeLong(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Duang> CREATOR = new Creator<Duang>() {
            @Override
            public Duang createFromParcel(Parcel in) {
                return new Duang(in);
            }

            @Override
            public Duang[] newArray(int size) {
                return new Duang[size];
            }
        };
    }
}
