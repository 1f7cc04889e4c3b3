/*
 * Carries the fields needed for an upload form post and the address of the uploaded object. It is
 * a plain holder with getters and setters only; nothing here builds, checks or signs a value, so
 * each one is passed along as it was set.
 */
package com.ixrorel.app.library.bean;

/**
 * 上传配置（OSS PostObject 表单）和上传后的访问地址
 */
public class OssBean {

    /**
     * accessId, policy, signature and callback are kept as opaque strings that this class never
     * reads.
     */
    private String accessId;

    private String policy;

    private String signature;

    /**
     * 对象名
     */
    private String key;

    private String callback;

    /**
     * 上传地址
     */
    private String host;

    /**
     * 上传成功后的访问地址
     */
    private String linkUrl;

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
