/*
 * Immutable event that names a work by id and says whether its publish succeeded.
 */
package com.ixrorel.app.bean.event;

/**
 * 发布进度事件：开始、进度和失败时只带作品 id，成功时再带 true。
 */
public class PublishEventBean {

    private String id;

    private boolean success;

    /**
     * Shorthand for any non-success event: start, progress and failure alike.
     */
    public PublishEventBean(String id) {
        this(id, false);
    }

    public PublishEventBean(String id, boolean success) {
        this.id = id;
        this.success = success;
    }

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }
}
