/*
 * Holds one flag, made volatile so a value set on one thread is seen by readers on other threads
 * without locking.
 */
package com.ixrorel.app.library.bean;

/**
 * 插件状态
 */
public class PlugInfo {

    /**
     * 插件是否已可用
     */
    private volatile boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
