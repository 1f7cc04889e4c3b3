/*
 * Carries the three feedback fields. It has no getters, so its data is only reached by serializing
 * the whole object.
 */
package com.ixrorel.app.bean;

/**
 * 反馈内容，整体转成 json 作为 content 参数提交
 */
public class FeedbackBean {

    private String category;
    private String content;
    private String images;

    public FeedbackBean(String category, String content, String images) {
        this.category = category;
        this.content = content;
        this.images = images;
    }
}
