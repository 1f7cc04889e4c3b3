/*
 * Models one message as Gson parses it, plus two client-only fields that parsing leaves at their
 * defaults. The caller decodes content.text into SystemMessage objects and stores them with
 * setSystemMessage, and marks playback with setPlayer. Nothing in this class fills either field
 * itself.
 */
package com.ixrorel.app.bean;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.UserBean;

import java.util.List;

/**
 * 一条消息
 * player 和 systemMessage 只在客户端使用，不参与解析
 */
public class MessageDetailBean {

    private UserBean author;
    private String title;
    /**
     * This is a nested object and is null when the response has no content key, so check it before
     * reading text or audioUrl.
     */
    private Content content;
    private long createTime;

    // 是否正在播放
    private transient boolean player;
    // content.text 解析出的系统消息
    private transient List<SystemMessage> systemMessage;

    public UserBean getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public Content getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * After parsing this is false, because Gson skips transient fields; it changes only through
     * setPlayer.
     */
    public boolean isPlayer() {
        return player;
    }

    public void setPlayer(boolean player) {
        this.player = player;
    }

    /**
     * Null until setSystemMessage is called; this class never derives the list from content
     * itself.
     */
    public List<SystemMessage> getSystemMessage() {
        return systemMessage;
    }

    /**
     * Replaces the whole list. Because the field is transient, whatever is stored here is also
     * left out when the bean is serialized back.
     */
    public void setSystemMessage(List<SystemMessage> systemMessage) {
        this.systemMessage = systemMessage;
    }

    /**
     * 消息关联的内容
     */
    public static class Content {

        private String contentId;
        private CoverBean cover;
        private String text;
        private String audioUrl;

        public String getContentId() {
            return contentId;
        }

        public CoverBean getCover() {
            return cover;
        }

        public String getText() {
            return text;
        }

        public String getAudioUrl() {
            return audioUrl;
        }
    }

    /**
     * 系统消息，系统消息的 content.text 是它的 json 数组
     */
    public static class SystemMessage {

        /**
         * These fields are read-only after parsing, since SystemMessage has no setters.
         */
        private String cover;
        // 图片高宽比
        private float coverAspect;
        private String text;
        private String mediaUrl;

        public String getCover() {
            return cover;
        }

        public float getCoverAspect() {
            return coverAspect;
        }

        public String getText() {
            return text;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }
}
