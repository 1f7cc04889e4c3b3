/*
 * Holds one statistics record: an action number, a type string and a generic payload, with the
 * creation time stamped in the constructor.
 */
package com.ixrorel.app.statistics;

/**
 * 一条统计日志：事件编号、类型、数据和发生时间
 */
public class LogBean<T> {

    /**
     * 事件编号，见 Constant
     */
    private int action;

    /**
     * 事件类型，见 Constant.Action
     */
    private String type;

    private T data;

    /**
     * 发生时间（毫秒）
     */
    private long time;

    public LogBean(int action, String type, T data) {
        this.action = action;
        this.type = type;
        this.data = data;
        // Time is taken once here in epoch milliseconds; setData later replaces the payload but
        // keeps this time.
        this.time = System.currentTimeMillis();
    }

    public int getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }
}
