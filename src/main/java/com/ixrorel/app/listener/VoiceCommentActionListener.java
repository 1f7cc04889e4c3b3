/*
 * Events from a voice-comment input: back, the record button's press, the drag into the cancel
 * state and the release, plus sending a text comment.
 */
package com.ixrorel.app.listener;

public interface VoiceCommentActionListener {

    /**
     * 点击返回按钮。
     */
    void onBack();

    /**
     * 按钮被按下开始录音。
     */
    void onStart();

    /**
     * 按钮被按着，正在录音中，处于待取消状态。
     */
    void onLeave();

    /**
     * 主动松开录音按钮。
     */
    void onEnd();

    /**
     * 发送文字评论。
     */
    void onSendText(String content);

}
