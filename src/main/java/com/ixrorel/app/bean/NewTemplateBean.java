/*
 * Represents one downloadable resource record that serves three purposes at once. It is parsed
 * from JSON by Gson, stored as a row of the Room table "Material_db", and sent between components
 * as a Parcelable. For each field, the JSON key and the column name are the same string, so one
 * record moves between network, database and Parcel without conversion. The Parcel write and read
 * sequences must stay aligned.
 */
package com.ixrorel.app.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 新的资源列表
 */
@Entity(tableName = "Material_db")
public class NewTemplateBean implements Parcelable {
    @PrimaryKey
    @SerializedName("id")
    private int id;
    @SerializedName("appId")
    @ColumnInfo(name = "appId")
    private int appId;
    @SerializedName("name")
    @ColumnInfo(name = "name")
    private String name;
    @SerializedName("alias")
    @ColumnInfo(name = "alias")
    private String alias;
    @SerializedName("summary")
    @ColumnInfo(name = "summary")
    private String summary;
    @SerializedName("resourceType")
    @ColumnInfo(name = "resourceType")
    private String resourceType;
    @SerializedName("channel")
    @ColumnInfo(name = "channel")
    private String channel;
    @SerializedName("version")
    @ColumnInfo(name = "version")
    private String version;
    @SerializedName("status")
    @ColumnInfo(name = "status")
    private int status;
    @SerializedName("downloadUrl")
    @ColumnInfo(name = "downloadUrl")
    private String downloadUrl;
    @SerializedName("md5Sum")
    @ColumnInfo(name = "md5Sum")
    private String md5Sum;
    @SerializedName("updateTime")
    @ColumnInfo(name = "updateTime")
    private long updateTime;
    @SerializedName("createTime")
    @ColumnInfo(name = "createTime")
    private long createTime;
    /**
     * localPath has both a JSON key and a column, so it is read from JSON as well as stored in the
     * table.
     */
    @SerializedName("localPath")
    @ColumnInfo(name = "localPath")
    private String localPath;
    /**
     * The key and the column are spelled "netposition" in lower case, while the field and its
     * accessors use netPosition. Changing the string would break existing JSON parsing and the
     * stored column name.
     */
    @SerializedName("netposition")
    @ColumnInfo(name = "netposition")
    private int netPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5Sum() {
        return md5Sum;
    }

    public void setMd5Sum(String md5Sum) {
        this.md5Sum = md5Sum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getNetPosition() {
        return netPosition;
    }

    public void setNetPosition(int netPosition) {
        this.netPosition = netPosition;
    }

    /**
     * No-argument constructor used to create an empty record that is then filled through its
     * setters.
     */
    public NewTemplateBean() {
    }

    /**
     * Returns 0 because none of the columns is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly, because the fields are read back
     * positionally with no names attached.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.appId);
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.summary);
        dest.writeString(this.resourceType);
        dest.writeString(this.channel);
        dest.writeString(this.version);
        dest.writeInt(this.status);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.md5Sum);
        // updateTime is written before createTime. Since both are longs, reversing the order on
        // only one side would swap the two values without any error.
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.localPath);
        dest.writeInt(this.netPosition);
    }

    /**
     * Reads the values back in writeToParcel's order, from id through netPosition.
     */
    protected NewTemplateBean(Parcel in) {
        this.id = in.readInt();
        this.appId = in.readInt();
        this.name = in.readString();
        this.alias = in.readString();
        this.summary = in.readString();
        this.resourceType = in.readString();
        this.channel = in.readString();
        this.version = in.readString();
        this.status = in.readInt();
        this.downloadUrl = in.readString();
        this.md5Sum = in.readString();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.localPath = in.readString();
        this.netPosition = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild parceled records, and newArray only allocates the
     * array.
     */
    public static final Creator<NewTemplateBean> CREATOR = new Creator<NewTemplateBean>() {
        @Override
        public NewTemplateBean createFromParcel(Parcel source) {
            return new NewTemplateBean(source);
        }

        @Override
        public NewTemplateBean[] newArray(int size) {
            return new NewTemplateBean[size];
        }
    };
}
