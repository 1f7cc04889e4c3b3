/*
 * Holds the result of a version check: the version, download URL, checksum and force flag from the
 * response, plus apkPath, which only the client sets. It is Serializable so it can be passed as a
 * whole.
 */
package com.ixrorel.app.bean;

import java.io.Serializable;

/**
 * 版本检查结果
 * apkPath 为本地下载校验后的安装包路径，由客户端填写
 */
public class CheckVersionBean implements Serializable {

    private String version;
    private String url;
    private String md5Sum;
    // 1 强制更新
    private int force;
    /**
     * apkPath is the only field with a setter; the others are read-only once filled.
     */
    private String apkPath;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5Sum() {
        return md5Sum;
    }

    public int getForce() {
        return force;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
}
