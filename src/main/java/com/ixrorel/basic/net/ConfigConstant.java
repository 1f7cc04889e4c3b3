/*
 * Mutable global network settings that start out null; InternalHeader reads GATEWAY_VERSION and
 * PACKAGE_NAME from here.
 */
package com.ixrorel.basic.net;

public class ConfigConstant {

    /**
     * 地址协议
     */
    public static String SCHEME;

    /**
     * 服务器地址
     */
    public static String HOST;

    /**
     * 网关版本
     */
    public static String GATEWAY_VERSION;

    /**
     * 客户端版本
     */
    public static String CLIENT_VERSION;

    /**
     * 包名
     */
    public static String PACKAGE_NAME;
}
