/*
 * Connects the voice editor's play button, duration label and EditVoiceScrollView to an
 * AudioMixingPlayController. Player callbacks move the scroll view and set the button state. User
 * drags on the scroll view pause and seek the player, update the elapsed/total label, and are
 * passed on to PlayProgressChangedListener. UI work triggered from player callbacks is posted to
 * the main thread through RxJava.
 */
package com.ixrorel.app.controller;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.view.record.EditVoiceScrollView;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.media.AudioPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 编辑声音预览时控制器封装。
 */
@SuppressLint("CheckResult")
public class EditVoicePlayController implements AudioPlayer.PlayListener, EditVoiceScrollView.OnSeekChangeListener {

    private View playBtn;
    private TextView durationTv;
    private EditVoiceScrollView scrollView;
    private AudioMixingPlayController mixerPlayer;

    /**
     * 播放进度改变监听器
     */
    private PlayProgressChangedListener playProgressChangedListener;

    /**
     * 由用户动作产生的播放状态。
     * 否则会有音频播放完成导致的暂停改变状态。
     */
    private AudioPlayer.Status userAction;

    /**
     * 最大播放时长(毫秒)
     */
    private long maxDuration = 0;

    /**
     * 构造函数
     *
     * @param mixerPlayer 要管理的混合声音播放控制器
     * @param root        声音编辑界面root view
     */
    public EditVoicePlayController(AudioMixingPlayController mixerPlayer, View root) {

        playBtn = root.findViewById(R.id.btn_play);
        durationTv = root.findViewById(R.id.duration_tv);
        scrollView = root.findViewById(R.id.edit_voice_scroll_view);
        this.mixerPlayer = mixerPlayer;

        // The total length is read once here, so the right side of the label does not follow later
        // changes to the mix.
        maxDuration = mixerPlayer.getDuration();
        setListeners();
    }

    public void setPlayProgressChangedListener(PlayProgressChangedListener listener) {
        playProgressChangedListener = listener;
    }

    /**
     * Toggles: any status other than PLAYING starts playback, and PLAYING pauses it.
     */
    public void start() {
        if (mixerPlayer.getStatus() != AudioPlayer.Status.PLAYING) {
            userAction = AudioPlayer.Status.PLAYING;
            mixerPlayer.play();
        } else {
            userAction = AudioPlayer.Status.PAUSE;
            mixerPlayer.pause();
        }
    }

    private void setListeners() {
        mixerPlayer.setPlayListener(this);
        scrollView.setOnSeekChangeListener(this);
    }

    /**
     * 解除播放监听器，释放音频数据
     */
    public void release() {
        // 先解除绑定，再释放播放器。
        mixerPlayer.setPlayListener(null);
        mixerPlayer.release();
    }

    @Override
    public void onStartTrackingTouch() {
        // Dragging pauses playback; onStopTrackingTouch does not resume it.
        mixerPlayer.pause();
    }

    @Override
    public void onSeekProgressChanged(int progress, boolean fromUser) {
        // Only user drags move the player; other progress changes only refresh the label and the
        // listener.
        if (fromUser) {
            mixerPlayer.seekTo(progress);
        }
        setDuration(progress);
        if (playProgressChangedListener != null) {
            playProgressChangedListener.onPlayProgressChanged(progress, fromUser);
        }
    }

    @Override
    public void onStopTrackingTouch() {

    }

    private void setDuration(int duration) {
        // Both values are milliseconds cut to whole seconds before formatting. For example, 65,400
        // of 180,000 ms gives formatDuration(65)/formatDuration(180).
        Observable.just(duration).observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> durationTv.setText(String.format("%s/%s", TimeUtil.formatDuration(d / 1000), TimeUtil.formatDuration(maxDuration / 1000))));
    }

    @Override
    public void onPlayStatusChanged(AudioPlayer.Status newStatus) {
        // The button is selected only while the status is PLAYING.
        Observable.just(newStatus). observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> playBtn.setSelected(status == AudioPlayer.Status.PLAYING));
    }

    @Override
    public void onPlayProgressChanged(long progress) {
        scrollView.seekTo((int) progress);
    }

    @Override
    public void onPlayCompletion() {
        userAction = AudioPlayer.Status.PAUSE;
        // After the mix finishes, the player is reset.
        mixerPlayer.reset();
    }

    /**
     * 当滚动条进度改变时的监听器。
     */
    public interface PlayProgressChangedListener {

        void onPlayProgressChanged(int progress, boolean fromUser);
    }
}
