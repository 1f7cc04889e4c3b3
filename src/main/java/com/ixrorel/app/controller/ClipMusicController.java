/*
 * Plays the music track of a privately copied PublishBean for clipping. prepare() loads the track
 * path and seeks to the range start, start() plays and posts a main-thread poller, and stop() or
 * release() end playback. While the player is playing, the poller reports elapsed time measured
 * from the range start every 100 ms. On completion the player rewinds to that start and reports
 * STOP. The prepared flag is the shared gate: start() prepares on demand, and stop() clears the
 * flag so the next start() reloads the source.
 */
package com.ixrorel.app.controller;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.media.AudioPlayer;

import java.io.IOException;

/**
 * 裁剪背景音乐：持有 PublishBean 的副本，从音乐轨的起始位置（range.begin，毫秒）播放音乐，
 * 播放中每 100ms 回调一次已播放时长
 */
public class ClipMusicController {

    private static final long PROGRESS_INTERVAL = 100;

    private PublishBean publishBean;
    private MediaPlayer mediaPlayer;
    /**
     * True only between a successful prepare() and the next stop() or release(). start() prepares
     * again when it is false, because a stopped MediaPlayer cannot start until it has been
     * prepared again.
     */
    private boolean prepared;
    private AudioPlayer.PlayListener listener;
    /**
     * Bound to the main looper, so progress callbacks and their rescheduling always run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while the player is playing, so stop, completion or release
            // ends the loop with no extra bookkeeping. Example: a range begin of 3000 ms and a
            // player position of 4500 ms report 1500 ms.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onPlayProgressChanged(mediaPlayer.getCurrentPosition() - getBegin());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * 保存一份副本，之后的裁剪只改副本
     */
    public void setPublishBean(PublishBean bean) {
        // Round-trips the bean through a Parcel to get an independent copy, so clipping edits
        // never reach the caller's bean. setDataPosition(0) rewinds the parcel before reading, and
        // recycle() returns it even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            bean.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            publishBean = PublishBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public PublishBean getPublishBean() {
        return publishBean;
    }

    public VoiceTrackBean getMusicTrack() {
        return publishBean == null ? null : publishBean.getMusicVoiceTrack();
    }

    /**
     * 播放进度为从起始位置起已播放的时长（毫秒）
     */
    public void setListener(AudioPlayer.PlayListener listener) {
        this.listener = listener;
    }

    /**
     * 准备音乐并定位到起始位置
     */
    public void prepare() {
        VoiceTrackBean track = getMusicTrack();
        if (track == null || track.getPath() == null) {
            return;
        }
        // The player and its completion listener are created once and reused. Later calls only
        // reset and reload the player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progressRunnable);
                // Rewinds to the range start rather than zero, so the next start() replays the
                // clipped part. The player stays prepared.
                mp.seekTo(getBegin());
                notifyStatus(AudioPlayer.Status.STOP);
                if (listener != null) {
                    listener.onPlayCompletion();
                }
            });
        }
        try {
            // reset() returns a reused player to the idle state that setDataSource requires. The
            // prepare() call below is synchronous and blocks the caller until the file is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(track.getPath());
            mediaPlayer.setVolume(track.getVolume(), track.getVolume());
            mediaPlayer.prepare();
            mediaPlayer.seekTo(getBegin());
            prepared = true;
            notifyStatus(AudioPlayer.Status.PREPARE);
        } catch (IOException | RuntimeException e) {
            prepared = false;
            e.printStackTrace();
        }
    }

    public void start() {
        if (!prepared) {
            prepare();
        }
        // This second check covers a missing track or a failed prepare().
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        notifyStatus(AudioPlayer.Status.PLAYING);
        // Removing before posting keeps a single poller running when start() is called repeatedly.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    public void stop() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
            notifyStatus(AudioPlayer.Status.STOP);
        }
    }

    public void release() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            notifyStatus(AudioPlayer.Status.RELEASE);
        }
    }

    private int getBegin() {
        VoiceTrackBean track = getMusicTrack();
        // Returns the range start in milliseconds, or 0 when there is no track or no range.
        return track == null || track.getRange() == null ? 0 : track.getRange().getBegin();
    }

    private void notifyStatus(AudioPlayer.Status status) {
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
    }
}
