/*
 * Drives a preview panel for a mixed recording. A play button toggles AudioMixingPlayController, a
 * seek bar both shows progress and seeks, a text view shows elapsed and total time, and
 * LyricSummaryView follows the position. Player callbacks move UI work onto the main thread;
 * progress updates set the seek bar, whose change callback then refreshes the time text and
 * lyrics. setSource and prepare come before playback so the seek bar maximum matches the player's
 * duration, and release stops the player and cancels pending status updates.
 */
package com.ixrorel.app.controller;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.view.LyricSummaryView;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.media.AudioPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class PreviewPlayController implements AudioPlayer.PlayListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "lotou";
    private AudioMixingPlayController playController;//音乐播放组件
    private View rootView;//gone淡出动画外层
    private ImageView playBtn;//播放按钮
    /**
     * The user's last intent, PLAYING or PAUSE; after a seek drag it decides whether playback
     * resumes.
     */
    private AudioPlayer.Status userAction;
    private SeekBar seekBar;//进度条
    private TextView durationTv;//时长显示
    /**
     * Player duration taken in prepare. It is also the seek bar maximum, so progress values share
     * the player's units.
     */
    private int maxDuration;//最大时长
    private CompositeDisposable compositeDisposable;
    private LyricSummaryView lyricSummaryView;

    public PreviewPlayController(View rootView, LyricSummaryView lyricSummaryView) {
        compositeDisposable = new CompositeDisposable();
        this.rootView = rootView;
        this.lyricSummaryView = lyricSummaryView;
        playBtn = rootView.findViewById(R.id.btn_play);
        seekBar = rootView.findViewById(R.id.seek_bar);
        durationTv = rootView.findViewById(R.id.duration_tv);
        playController = new AudioMixingPlayController();
        playController.setPlayListener(this);
        playBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setSource(PublishBean source) {
        playController.setSource(source);
    }

    public void setBackgroundMusic(String musicName, File musicFile) {
        playController.setMusic(musicName, musicFile, 0F);
    }

    /**
     * Fades in while sliding up from 30% of its own height below its place, over 250 ms.
     * setAnimation lets the animation begin when the now visible view next draws.
     */
    public void show() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AlphaAnimation(0F, 1F));//设置透明度
        animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0.3F,
                Animation.RELATIVE_TO_SELF, 0F));//这个分别设置控件的x,y轴移动动画,0为相对自己移动的值
        animationSet.setDuration(250);
        rootView.setAnimation(animationSet);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of show: fades out and slides down by 30% of its height over 250 ms, started at
     * once.
     */
    public void hide() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new AlphaAnimation(1F, 0F));//设置透明度
        animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0.3F));
        animationSet.setDuration(250);
        rootView.startAnimation(animationSet);
        rootView.setVisibility(View.INVISIBLE);
    }

    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the duration into maxDuration and the seek bar maximum, then resets the time text to
     * zero elapsed.
     */
    public void prepare() {
        maxDuration = playController.getDuration();
        seekBar.setMax(maxDuration);
        setDuration(0);
    }

    public void start() {
        play();
    }

    public void onPause() {
        playController.pause();
    }

    /**
     * Playback paused in onPause is not resumed here; the user has to press play again.
     */
    public void onResume() {
    }

    public void stop() {
        playController.stop();
    }

    public void release() {
        playController.stop();
        playController.release();
        compositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                play();
                break;
        }
    }

    @Override
    public void onPlayStatusChanged(AudioPlayer.Status status) {
        // Status may arrive off the main thread. The button is selected only while PLAYING, and
        // the disposable is kept so release can cancel it.
        Disposable disposable = Observable.just(status)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status1 -> playBtn.setSelected(status1 == AudioPlayer.Status.PLAYING),
                        throwable -> Log.i(TAG, throwable));
        compositeDisposable.add(disposable);
    }

    @Override
    public void onPlayProgressChanged(long duration) {
        // The cast truncates the long to int. Setting progress fires onProgressChanged with
        // fromUser false, which updates the text and lyrics without seeking.
        Observable.just((int) duration)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(integer -> {
                    seekBar.setProgress(integer);
                    return integer;
                }).subscribe();
    }

    @Override
    public void onPlayCompletion() {
        // Marked PAUSE so that a later seek drag does not restart playback. Progress 0 moves the
        // bar and the text back to the start.
        userAction = AudioPlayer.Status.PAUSE;
        playController.reset();
        onPlayProgressChanged(0);
    }

    private void play() {
        // Any status other than PLAYING starts playback; PLAYING pauses it.
        if (playController.getStatus() != AudioPlayer.Status.PLAYING) {
            userAction = AudioPlayer.Status.PLAYING;
            playController.play();
        } else {
            userAction = AudioPlayer.Status.PAUSE;
            playController.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek the player; programmatic progress only refreshes the display.
        if (fromUser) {
            playController.seekTo(progress);
        }
        lyricSummaryView.setDuration(progress);
        setDuration(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback is paused during a drag. On release it resumes only if userAction is PLAYING,
        // so a preview the user had paused stays paused after seeking.
        playController.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (userAction == AudioPlayer.Status.PLAYING) {
            playController.play();
        }
    }

    /**
     * Shows elapsed/total after integer division by 1000; for example, 65500 and 180000 are
     * formatted as 65 and 180.
     */
    private void setDuration(int duration) {
        Observable.just(duration)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(integer -> {
                    durationTv.setText(String.format("%s/%s",
                            TimeUtil.formatDuration(integer / 1000),
                            TimeUtil.formatDuration(maxDuration / 1000)));
                    return integer;
                })
                .subscribe();
    }
}
