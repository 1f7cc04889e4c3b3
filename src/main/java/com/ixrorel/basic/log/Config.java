/*
 * Static setters that install the process-wide Action, the LogProtocol sink and the Log threshold;
 * each call replaces the previous value.
 */
package com.ixrorel.basic.log;

public class Config {

    /**
     * 设置 Action 回调
     */
    public static void setAction(Action action) {
        ActionAgent.doings = action;
    }

    /**
     * 设置 Loger 回调
     */
    public static void setLoger(LogProtocol logProtocol) {
        Log.logProtocol = logProtocol;
    }

    /**
     * 设置日志级别
     */
    public static void seLevel(int logLevel) {
        Log.logLevel = logLevel;
    }

}
