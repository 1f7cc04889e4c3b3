/*
 * Static, reassignable build settings with defaults. BasicApplication reads BUILD_TYPE to pick a
 * mode and reports API_VERSION_NAME as the app version in the device info.
 */
package com.ixrorel.basic;

public class AppBuildConfig {
    /**
     * 显示用的版本号
     */
    public static String API_VERSION_NAME = "1.0.0";

    /**
     * 版本号
     */
    public static int VERSION_CODE = 0;

    /**
     * 版本名称
     */
    public static String VERSION_NAME = "1.0.0";

    /**
     * 环境类型
     */
    public static String BUILD_TYPE = "debug";
    /**
     * 环境版本号
     */
    public static long BUILD_VERSION = 0;

    /**
     * 构建时间戳
     */
    public static long TIMESTAMP = 0;
    /**
     * 调试模式
     */
    public static boolean DEBUG = true;

}
