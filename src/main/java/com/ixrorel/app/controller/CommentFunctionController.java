/*
 * Drives the actions on a first-level comment: playing and pausing its voice clip, toggling its
 * function panel, replying, copying, reporting, deleting, and liking or unliking. Play state and
 * panel state are each tracked as a current and a previous CommentBean. Each toggle can then
 * switch the old item off and hand both beans to OnCommentFunctionListener so both rows can be
 * redrawn. Network actions build a task, attach a response listener and start it through the
 * shared HttpClient. Bean fields change and the listener is told only from onSuccess, while
 * failures show the server message in a toast. Playback changes are also broadcast on the default
 * EventBus as PlayStateEventBean.
 */
package com.ixrorel.app.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.app.media.OnPlayStateLinstener;
import com.ixrorel.app.media.VoiceController;
import com.ixrorel.app.network.DeleteCommentTask;
import com.ixrorel.app.network.FeedbackTask;
import com.ixrorel.app.network.MakeLoveCutTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import org.greenrobot.eventbus.EventBus;

/**
 *  管理一级评论的功能业务
 */
public class CommentFunctionController implements OnPlayStateLinstener{
    private Context context;
    private VoiceController mVoiceController;
    private OnCommentFunctionListener listener;

    /**
     * The bean whose audio was last toggled, and the one before it; the previous reference is kept
     * only until the listener has been told.
     */
    private CommentBean commentBeanCurrentForPlay;
    private CommentBean commentBeanOldForPlay;

    /**
     * Same current and previous pair as above, but for the open function panel.
     */
    private CommentBean commentBeanCurrentForPanel;
    private CommentBean commentBeanOldForPanel;

    /**
     * Callbacks for the host UI; each change this controller makes to a bean is followed by one of
     * these, so the list can rebind the affected rows.
     */
    public interface OnCommentFunctionListener {
        void onShowFunctionPanel(CommentBean currentBean, CommentBean oldBean);

        void onPlayOrStop(CommentBean currentBean, CommentBean oldBean);

        void onRemove(CommentBean commentBean);

        void OnPraiseOrCut(CommentBean commentBean);

        void onReplayComment(CommentBean commentBean);
    }

    @Override
    public void onStart() {

    }


    /**
     * VoiceController calls this when a clip finishes: it pauses, clears the playing flag of the
     * last toggled bean, tells the listener with the current and previous bean, and posts a true
     * PlayStateEventBean.
     */
    @Override
    public void onEnd() {
        mVoiceController.pausePlay();
        commentBeanCurrentForPlay.setPlaying(false);
        if (listener != null){
            listener.onPlayOrStop(commentBeanCurrentForPlay,commentBeanOldForPlay);
        }

        EventBus.getDefault().post(new PlayStateEventBean(true));
    }

    /**
     * Registers itself with its own VoiceController so that onStart and onEnd arrive here.
     */
    public CommentFunctionController(Context context) {
        this.context = context;
        this.mVoiceController = new VoiceController(context);
        this.mVoiceController.setOnPlayStateLinstener(this);
    }

    /**
     * Stops the comment audio and releases its player; this controller plays nothing afterwards.
     */
    public void release() {
        mVoiceController.stopPlay();
    }

    /**
     * 设置评论功能监听事件
     */
    public void setOnCommentFunctionListener(OnCommentFunctionListener l) {
        this.listener = l;
    }

    /**
     * 点赞/取消点赞
     */
    public void praiseOrCut(final CommentBean bean) {
        // Only a value of 1 counts as already liked; 0 or any other value sends a like.
        if (bean.getHasPraise() == 1) {
            unPraise(bean);
        } else {
            praise(bean);
        }
    }

    /**
     * 播放
     */
    public void playOrStop(CommentBean currentBean) {
        // The earlier bean is remembered so that starting a new clip can switch its playing flag
        // off. Example: tap A, then B, and A stops showing as playing, B is marked playing and the
        // listener gets (B, A). Tapping B again pauses it and passes B as both arguments.
        if (commentBeanCurrentForPlay != null){
            commentBeanOldForPlay = commentBeanCurrentForPlay;
        }

        commentBeanCurrentForPlay = currentBean;
        // The URL is set on every call, so pause or start acts on the clip of the bean just passed
        // in.
        this.mVoiceController.setUrl(currentBean.getAudioUrl());
        if (currentBean.isPlaying()){
            this.mVoiceController.pausePlay();
            currentBean.setPlaying(false);

            // A true event is posted whenever playback stops here or in onEnd, and false when it
            // starts.
            EventBus.getDefault().post(new PlayStateEventBean(true));
        }else{
            this.mVoiceController.startPlay();

            EventBus.getDefault().post(new PlayStateEventBean(false));
            if (commentBeanOldForPlay != null){
                commentBeanOldForPlay.setPlaying(false);
            }
            currentBean.setPlaying(true);
        }
        if (listener != null){
            listener.onPlayOrStop(currentBean,commentBeanOldForPlay);
            // Clearing the previous bean after notifying keeps it from being reported again on the
            // next event; when no listener is set it stays until the next call.
            commentBeanOldForPlay = null;
        }
    }

    /**
     * 显示/关闭功能面板
     */
    public void showOrClosePanel(CommentBean currentBean) {
        // Works like playOrStop. Opening the panel on B while A's is open closes A's, opens B's
        // and passes (B, A) to the listener; tapping an open panel just closes it.
        if (commentBeanCurrentForPanel != null){
            commentBeanOldForPanel = commentBeanCurrentForPanel;
        }

        commentBeanCurrentForPanel = currentBean;
        if (currentBean.isShowPanel()){  //关闭panel
            currentBean.setShowPanel(false);
        }else{
            //隐藏已经显示的面板
            if (commentBeanOldForPanel != null){
                commentBeanOldForPanel.setShowPanel(false);
            }
            currentBean.setShowPanel(true);
        }
        if (listener != null){
            listener.onShowFunctionPanel(currentBean,commentBeanOldForPanel);
            commentBeanOldForPanel = null;
        }
    }

    /**
     * 回复
     */
    public void replay(CommentBean currentBean) {
        // Only forwards the bean to the listener; showing the reply UI is up to the host.
        if (listener != null){
            listener.onReplayComment(currentBean);
        }
    }

    /**
     * 复制内容
     */
    public void copy(String content) {
        // Puts the text on the system clipboard as plain text under the label "Label", then
        // confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
        UIToast.show(context, "复制成功");
    }

    /**
     * 举报
     */
    public void report(CommentBean currentBean) {
        // Reports the comment as feedback of the COMMENT kind, sending the author's uid and the
        // comment id as strings. The toast shows either a success notice or the server's message.
        FeedbackTask task = new FeedbackTask(FeedbackTask.COMMENT, String.valueOf(currentBean.getUid()), String.valueOf(currentBean.getCommentId()));
        task.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                UIToast.show(context, "举报成功");
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }

            @Override
            public void onComplete(boolean done) {
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    /**
     * 删除
     */
    public void delete(final CommentBean commentBean) {
        // 删除的评论不再占着面板，下次点击别的评论时不再按它的旧位置关面板
        if (commentBean == commentBeanCurrentForPanel) {
            commentBeanCurrentForPanel = null;
        }
        // The row is removed only after the server confirms, through onRemove; on failure the
        // comment stays and the message is shown.
        DeleteCommentTask task = new DeleteCommentTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (listener != null){
                    listener.onRemove(commentBean);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }

            @Override
            public void onComplete(boolean done) {
            }
        });
        // The server identifies the comment by its content id, the fixed business id 60000 and the
        // comment id.
        task.addParams("contentId", String.valueOf(commentBean.getContentId()));
        task.addParams("businessId", "60000");
        task.addParams("commentId",String.valueOf(commentBean.getCommentId()));
        HttpClient.getInstance().startRequest(task);
    }

    private void unPraise(final CommentBean commentBean) {
        // The like state and count change only after the server accepts and a listener is set.
        // Example: hasPraise 1 and praiseNumber 12 become 0 and 11.
        MakeLoveCutTask task = new MakeLoveCutTask("70001",String.valueOf(commentBean.getCommentId()));
        task.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object responseBean) {
                if (listener != null){
                    commentBean.setHasPraise(0);
                    commentBean.setPraiseNumber(commentBean.getPraiseNumber()-1);
                    listener.OnPraiseOrCut(commentBean);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }

            @Override
            public void onComplete(boolean done) {
            }
        });
        HttpClient.getInstance().startRequest(task);
    }

    private void praise(final CommentBean commentBean) {
        // Mirror of unPraise: on success hasPraise becomes 1 and the count rises by one, for
        // example 12 to 13. The request also carries the comment author's uid and 0L.
        MakeLoveTask task = new MakeLoveTask("70001",String.valueOf(commentBean.getCommentId()),String.valueOf(commentBean.getUid()),0L);
        task.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object responseBean) {
                if (listener != null){
                    commentBean.setHasPraise(1);
                    commentBean.setPraiseNumber(commentBean.getPraiseNumber()+1);
                    listener.OnPraiseOrCut(commentBean);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }

            @Override
            public void onComplete(boolean done) {
            }
        });
        HttpClient.getInstance().startRequest(task);
    }
}
