/*
 * Gathers what a comment request needs: the target content, user, view time, and whether it
 * answers a work or another comment. The two static factories fill it from a CreakBean or a
 * CommentBean. Each sets type to COMMENT_4CREAK or COMMENT_4COMMENT to match.
 */
package com.ixrorel.app.bean;

public class SendCommentBean {
    public static final int COMMENT_4CREAK = 1; // 评论作品
    public static final int COMMENT_4COMMENT = 2;// 评论评论
    private String contentId;
    private String uid;
    private long viewTime;
    private String toUserName;
    private int type;// 类型
    private String parentId;
    /**
     * Neither factory sets during, so it stays 0 unless setDuring is called.
     */
    private long during;

    public long getDuring() {
        return during;
    }

    public void setDuring(long during) {
        this.during = during;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SendCommentBean() {
    }

    /**
     * Builds a reply to a work. The work's id becomes contentId, its play start time becomes
     * viewTime and its uid is copied. Returns null for a null creakBean, so callers must check the
     * result.
     */
    public static SendCommentBean getBeanFromCreakBean(CreakBean creakBean) {
        if (creakBean == null) {
            return null;
        }
        SendCommentBean sendCommentBean = new SendCommentBean();
        sendCommentBean.setType(COMMENT_4CREAK);
        sendCommentBean.setContentId(creakBean.getId());
        sendCommentBean.setViewTime(creakBean.getPlayStartTime());
        sendCommentBean.setUid(creakBean.getUid());
        return sendCommentBean;
    }

    /**
     * Builds a reply to a comment. contentId stays the commented work, parentId becomes the
     * comment's id, and viewTime is forced to 0. There is no null check, so a null commentBean
     * throws NullPointerException at the first getter.
     */
    public static SendCommentBean getBeanFromComment(CommentBean commentBean) {
        SendCommentBean sendCommentBean = new SendCommentBean();
        sendCommentBean.setType(COMMENT_4COMMENT);
        sendCommentBean.setContentId(String.valueOf(commentBean.getContentId()));
        sendCommentBean.setViewTime(0);
        sendCommentBean.setParentId(String.valueOf(commentBean.getCommentId()));
        sendCommentBean.setUid(String.valueOf(commentBean.getUid()));
        return sendCommentBean;
    }

    /**
     * Text for logging; during is not part of it.
     */
    @Override
    public String toString() {
        return "SendCommentBean{" +
                "contentId='" + contentId + '\'' +
                ", uid='" + uid + '\'' +
                ", viewTime=" + viewTime +
                ", toUserName='" + toUserName + '\'' +
                ", type=" + type +
                ", parentId='" + parentId + '\'' +
                '}';
    }
}
