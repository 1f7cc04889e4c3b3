package com.ixrorel.app.network;

/**
 * 网络
 */
public class Constant {

    /** 用户协议 */
    public static final String USER_AGREEMENT = "https://www.voiceapp.example/about/privacy-policy.html";

    /** 隐私协议 */
    public static final String PRIVATE_AGREEMENT = "https://www.voiceapp.example/about/privacy-policy-conceal.html";

}
