/*
 * Sends comments for a playback page. Text goes straight into a comment request. A press-and-hold
 * gesture records a voice clip into the cache directory while a popup shows its duration and
 * volume; the file is then uploaded and its link sent as a voice comment. The
 * VoiceCommentActionListener callbacks drive recording: onStart begins, onLeave and onBack toggle
 * cancel, and onEnd decides whether to send. Upload waits for the recorder's onRecordEnd, so it
 * starts only once the file is finished. Each cancelled, too-short, failed or completed send ends
 * with a single onCommentStop to the host.
 */
package com.ixrorel.app.controller;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.SendCommentBean;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.listener.VoiceCommentActionListener;
import com.ixrorel.app.media.VoiceRecorder;
import com.ixrorel.app.network.ReplayComentTask;
import com.ixrorel.app.network.SendCommentTask;
import com.ixrorel.app.view.play.VoiceCommentPopupView;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**
 * 评论控制：发送文字评论、回复；按住录音发送语音评论（录制 m4a → 上传 → 发送）。
 */
public class CommentController implements VoiceCommentActionListener {

    // 语音评论最短、最长时长
    private static final long MIN_DURATION = 1000;
    /**
     * Passed to the recorder as its limit; reaching it sets the full flag in progress callbacks.
     */
    private static final long MAX_DURATION = 60 * 1000;

    private ConstraintLayout rootLayout;
    private Activity activity;
    private CommentProtocol protocol;
    private CompositeDisposable disposables = new CompositeDisposable();

    private VoiceCommentPopupView popupView;
    private VoiceRecorder recorder;
    private File voiceFile;
    private long voiceDuration;
    /**
     * Set while the finger is outside the button; releasing in this state cancels instead of
     * sending.
     */
    private boolean isLeave;
    /**
     * Guards onEnd so that the automatic end at the limit and the user's release cannot both stop
     * the recorder.
     */
    private boolean isRecording;
    // 松手后等录音文件写完再上传
    private boolean sendAfterEnd;

    public CommentController(ConstraintLayout rootLayout, Activity activity, CommentProtocol protocol) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.protocol = protocol;
        recorder = new VoiceRecorder(activity, MAX_DURATION, new VoiceRecorder.Listener() {
            @Override
            public void onRecordStart() {
                if (popupView != null) {
                    popupView.setMsg("正在录音");
                }
            }

            @Override
            public void onRecordProgress(long currentPosition, float volume, boolean full) {
                // Kept in milliseconds for the minimum check and the duration parameter. The popup
                // shows whole seconds, so 2500 ms displays 2.
                voiceDuration = currentPosition;
                if (popupView != null) {
                    popupView.setDuration(currentPosition / 1000);
                    popupView.addVolume(volume);
                }
                // 到最长时长自动结束并发送
                if (full && isRecording) {
                    onEnd();
                }
            }

            @Override
            public void onRecordEnd() {
                // Uploads only after onEnd has armed sending, so a cancelled or too-short clip is
                // recorded but never uploaded. The flag is cleared first so that a repeated end
                // callback uploads only once.
                if (sendAfterEnd) {
                    sendAfterEnd = false;
                    uploadVoice(voiceFile, voiceDuration);
                }
            }
        });
    }

    @Override
    public void onBack() {
        isLeave = false;
        if (popupView != null) {
            popupView.setLeave(false);
        }
    }

    @Override
    public void onStart() {
        // Ignores a new press while already recording, and stops when the protocol reports no
        // login.
        if (isRecording || !protocol.isLogin(true)) {
            return;
        }
        protocol.onCommentStart();
        isLeave = false;
        // Reset for each recording so leave or send state from the previous gesture cannot carry
        // over.
        sendAfterEnd = false;
        voiceDuration = 0;
        showPopup();
        startRecord();
    }

    @Override
    public void onLeave() {
        isLeave = true;
        if (popupView != null) {
            popupView.setLeave(true);
        }
    }

    @Override
    public void onEnd() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        hidePopup();
        // Cancelling takes precedence over length, so a clip abandoned by sliding away is dropped
        // even if it is long enough. Example: 800 ms released normally shows the too-short toast,
        // while 5000 ms released normally is sent.
        if (isLeave) {
            sendAfterEnd = false;
        } else if (voiceDuration < MIN_DURATION) {
            sendAfterEnd = false;
            UIToast.show(activity, "说话时间太短");
        } else {
            sendAfterEnd = true;
        }
        // When sending, onCommentStop is deferred until the upload or send result arrives.
        if (!sendAfterEnd) {
            protocol.onCommentStop();
        }
        // Stopping after the flag is set means onRecordEnd sees the final decision.
        recorder.stop();
    }

    @Override
    public void onSendText(String content) {
        if (!protocol.isLogin(true)) {
            return;
        }
        sendComment(content, null, 0);
    }

    /**
     * sendAfterEnd is cleared before the recorder is released, so a later onRecordEnd does not
     * upload. Clearing disposables then disposes any pending upload or request.
     */
    public void release() {
        isRecording = false;
        sendAfterEnd = false;
        recorder.release();
        hidePopup();
        disposables.clear();
    }

    private void showPopup() {
        // Only one popup exists at a time. hidePopup() nulls the field, so the next press creates
        // a fresh popup.
        if (popupView != null) {
            return;
        }
        popupView = new VoiceCommentPopupView(activity);
        // Constrained to all four parent edges, so the popup is centred in rootLayout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        rootLayout.addView(popupView, params);
    }

    private void hidePopup() {
        if (popupView != null) {
            rootLayout.removeView(popupView);
            popupView = null;
        }
    }

    private void startRecord() {
        // A timestamped name gives each recording its own file in the cache directory.
        voiceFile = new File(activity.getCacheDir(), "voice_comment_" + System.currentTimeMillis() + ".m4a");
        // 没有录音权限时先申请（松手后再按住才录），这次不录
        if (recorder.start(voiceFile, null)) {
            isRecording = true;
        } else {
            // A refused start undoes showPopup and the host pause. isRecording stays false, so a
            // later onEnd does nothing.
            hidePopup();
            protocol.onCommentStop();
        }
    }

    /**
     * 上传语音文件，成功后发送语音评论
     */
    private void uploadVoice(File file, long duration) {
        disposables.add(OssClient.getInstance().upload(OssClient.M4A, file, new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean ossBean) {
                // A voice comment sends empty text together with the uploaded link and the
                // recorded length in milliseconds.
                sendComment("", ossBean.getLinkUrl(), duration);
            }

            @Override
            public void onFailure(int code, String message) {
                protocol.onCommentStop();
                protocol.onSendComment(false, null);
            }

            @Override
            public void onComplete(boolean refresh) {
            }
        }, null));
    }

    /**
     * 评论作品用 SendCommentTask，回复评论用 ReplayComentTask
     */
    private void sendComment(String content, String audioUrl, long duration) {
        SendCommentBean bean = protocol.getSendCommentBean();
        // With no target nothing is sent, but the host is still told to resume.
        if (bean == null) {
            protocol.onCommentStop();
            return;
        }
        FormTask<CommentBean> task;
        if (bean.getType() == SendCommentBean.COMMENT_4COMMENT) {
            task = new ReplayComentTask();
            // Only replies add parentId.
            task.addParams("parentId", bean.getParentId());
        } else {
            task = new SendCommentTask();
        }
        task.addParams("contentId", bean.getContentId());
        task.addParams("businessId", "60000");
        task.addParams("toUserId", bean.getUid());
        task.addParams("content", content);
        // 作品评论带的是开始播放的时刻，换算成评论时的播放位置
        long viewTime = bean.getType() == SendCommentBean.COMMENT_4CREAK && bean.getViewTime() > 0
                ? Math.max(0, System.currentTimeMillis() - bean.getViewTime()) : 0;
        // Example: a stamp at T and a send at T+5000 ms give 5000. Non-work comments, unset stamps
        // and a clock behind the stamp all give 0.
        task.addParams("viewTime", String.valueOf(viewTime));
        // The audio fields are added only for voice comments; text comments leave them out.
        if (!TextUtils.isEmpty(audioUrl)) {
            task.addParams("audioUrl", audioUrl);
            task.addParams("duration", String.valueOf(duration));
        }
        task.setListener(new BasicInternalTask.ResponseListener<CommentBean>() {
            @Override
            public void onSuccess(CommentBean commentBean) {
                protocol.onSendComment(true, commentBean);
                protocol.onCommentStop();
            }

            @Override
            public void onFailure(int code, String message) {
                protocol.onSendComment(false, null);
                protocol.onCommentStop();
            }

            @Override
            public void onComplete(boolean refresh) {
            }
        });
        // Added to disposables so that release() can dispose the request.
        disposables.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 评论页面提供给控制器的能力
     */
    public interface CommentProtocol extends ControllerProtocol {

        /**
         * @return 当前要评论的对象（作品或评论）
         */
        SendCommentBean getSendCommentBean();

        /**
         * 开始评论（录音），宿主暂停播放
         */
        void onCommentStart();

        /**
         * 评论结束，宿主恢复播放
         */
        void onCommentStop();

        /**
         * 评论发送结果
         */
        void onSendComment(boolean status, CommentBean commentBean);
    }
}
