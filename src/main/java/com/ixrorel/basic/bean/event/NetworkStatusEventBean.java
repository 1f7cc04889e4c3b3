/*
 * An immutable event carrying a single Status value, fixed at construction.
 */
package com.ixrorel.basic.bean.event;

/**
 * 网络状态变化事件
 */
public class NetworkStatusEventBean {

    public enum Status {
        WIFI, MOBILE, NON
    }

    private final Status status;

    public NetworkStatusEventBean(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
