/*
 * A process-wide holder for device and session fields, filled through synchronized setters and
 * serialized as a whole by toString with Gson. Setters and toString share the instance lock, so
 * one serialization never sees a half-written field. The accessToken set after login is part of
 * the same JSON, so every string produced afterwards carries it.
 */
package com.ixrorel.basic.bean;

import com.google.gson.Gson;

/**
 * 设备信息（单例），toString() 的 JSON 即签名时的设备串，随请求头 p 发送，其中带有登录用户的 accessToken
 */
public class DeviceBean {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final DeviceBean instance = new DeviceBean();

    private String deviceId;
    private String imei;
    private String language;
    private String systemVersion;
    private String appVersion;
    private String deviceName;
    private String model;
    private String channel;
    /**
     * As ints these serialize as 0 when never set, while unset strings are left out.
     */
    private int width;
    private int height;
    private String macAddress;
    private String network;
    private String accessToken;

    private DeviceBean() {
    }

    public static DeviceBean getInstance() {
        return instance;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized void setImei(String imei) {
        this.imei = imei;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    public synchronized void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public synchronized void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public synchronized void setModel(String model) {
        this.model = model;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public synchronized void setWidth(int width) {
        this.width = width;
    }

    public synchronized void setHeight(int height) {
        this.height = height;
    }

    public synchronized void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public synchronized void setNetwork(String network) {
        this.network = network;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Synchronized like the setters, so a reader sees the latest token written under the lock.
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * 设备串：本对象的 JSON（空字段省略）
     */
    @Override
    public synchronized String toString() {
        // A new Gson on each call. With default settings, null fields are skipped and field names
        // become the JSON keys, so renaming a field changes the output.
        return new Gson().toJson(this);
    }
}
