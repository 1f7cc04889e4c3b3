/*
 * Models one message group as Gson parses it. It holds the group's unread count and its newest
 * message for a list row.
 */
package com.ixrorel.app.bean;

/**
 * 消息分组
 * msgType 1 系统消息 2 新增粉丝 3 收到的赞 4 收到的评论
 */
public class MessageGroupBean {

    private int msgType;
    private String msgName;
    private String cover;
    private int noReadNum;
    // 分组里最新的一条消息
    private MessageDetailBean firstMessage;

    public int getMsgType() {
        return msgType;
    }

    public String getMsgName() {
        return msgName;
    }

    public String getCover() {
        return cover;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    /**
     * This is the only setter, so the unread count is the one value callers can change after
     * parsing.
     */
    public void setNoReadNum(int noReadNum) {
        this.noReadNum = noReadNum;
    }

    public MessageDetailBean getFirstMessage() {
        return firstMessage;
    }
}
