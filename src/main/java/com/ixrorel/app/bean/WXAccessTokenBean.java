/*
 * Holds the token fields Gson reads from a WeChat access_token response. It has no setters.
 */
package com.ixrorel.app.bean;

/**
 * 微信 access_token 接口的返回
 * 字段名与微信返回的 json 键相同
 */
public class WXAccessTokenBean {

    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
