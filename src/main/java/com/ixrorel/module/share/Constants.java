package com.ixrorel.module.share;

/**
 * Left null here; must be assigned at runtime before the share features read them.
 */
public class Constants {

    // 微信 ID
    public static String WE_CHAT_APP_ID;

    // 微信 Secreat
    public static String WE_CHAT_SECRET;

    // QQ APP ID
    public static String QQ_APP_ID;

    // 微博 APP KEY
    public static String WE_BO_APP_KEY;

    // 微博 SECRET
    public static String WE_BO_SECRET;

    // QQ、微信开放平台接口的地址（scheme + host），为空时用各平台自己的地址
    public static String OPEN_API_BASE;

}
