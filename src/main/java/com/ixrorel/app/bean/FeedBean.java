/*
 * Holds one feed entry as Gson parses it; callers check getContentType before deciding how to
 * parse the string from getContent.
 */
package com.ixrorel.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 信息流条目：contentType 为 0 时 content 是一个作品（CreakBean）的 JSON 字符串。
 */
public class FeedBean {

    @SerializedName("contentType")
    private int contentType;

    @SerializedName("content")
    private String content;

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
