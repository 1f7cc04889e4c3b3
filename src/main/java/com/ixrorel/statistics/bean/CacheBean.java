/*
 * Immutable pair of an int level and a JSON message string, both set once by the constructor and
 * only read afterwards.
 */
package com.ixrorel.statistics.bean;

/**
 * 服务未连接时缓存的一条统计事件
 */
public class CacheBean {

    private final int level;

    /**
     * 事件的 JSON
     */
    private final String msg;

    public CacheBean(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }
}
