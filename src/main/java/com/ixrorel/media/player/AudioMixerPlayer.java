/*
 * Plays a main track mixed with extra tracks through an Android AudioTrack in streaming mode.
 * prepare reads the main track's header to configure the AudioTrack and prepares the mixer; play
 * starts the AudioTrack and submits this player to ThreadOffice, and run then loops, asking the
 * mixer for one buffer per playDuration step and writing it until the status leaves PLAYING or the
 * main track ends. status is volatile so that pause, stop and release called on other threads end
 * that loop, and run and the release step are both synchronized on this player so they never
 * overlap.
 */
package com.ixrorel.media.player;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.media.AudioMixer;
import com.ixrorel.media.AudioPlayer;
import com.ixrorel.media.VoiceTrack;
import com.ixrorel.media.lvm.Header;
import com.ixrorel.media.mixer.LvAudioMixer;

import java.io.File;
import java.io.IOException;

/**
 * 音频混合播放器
 */
public class AudioMixerPlayer implements AudioPlayer, AudioMixer, Runnable {

    private AudioTrack audioPlayer;

    private Header header;

    // 播放状态
    private volatile Status status = Status.UNINITIALIZED;

    // 播放监听器
    private PlayListener listener;

    private VoiceTrack mainTrack;
    private AudioMixer audioMixer;

    /**
     * Loop counter passed to the mixer as the timestamp; run adds one per iteration, seekTo sets
     * it, and reset and release zero it.
     */
    private long playDuration = 0;


    public AudioMixerPlayer() {
        audioMixer = new LvAudioMixer();
    }

    @Override
    public void setSource(File file) throws IOException {
        // 混合器的第一个默认轨道为主轨道
        setMainTrack(new SimpleVoiceTrack("main", file));
    }

    @Override
    public void prepare() throws IOException {
        // Works only from UNINITIALIZED, so a repeat call does nothing until release sets that
        // status again; a main track must already be set through setSource or setMainTrack.
        if (status != Status.UNINITIALIZED)
            return;
        header = mainTrack.prepare();
        audioPlayer = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                header.getSampleRateInHz(),
                header.getAudioChannel(),
                header.getAudioFormat(),
                header.getPresetBufferSize(),
                AudioTrack.MODE_STREAM);
        status = Status.PREPARE;
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
        // The mixer prepares the main track a second time together with the extra tracks.
        audioMixer.prepare();
    }

    @Override
    public void play() {
        // Starts from PREPARE, PAUSE or STOP; a call while already playing submits no second run
        // task.
        if (status == Status.UNINITIALIZED || status == Status.PLAYING) {
            return;
        }
        status = Status.PLAYING;
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
        audioPlayer.play();
        ThreadOffice.getInstance().highLevel().submit(this);
    }

    @Override
    public void pause() {
        if (status == Status.UNINITIALIZED) {
            return;
        }
        status = Status.PAUSE;
        // Skips the AudioTrack call when the AudioTrack reports it was not initialized.
        if (audioPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioPlayer.pause();
        }
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
    }

    @Override
    public void stop() {
        if (status == Status.UNINITIALIZED) {
            return;
        }
        status = Status.STOP;
        if (audioPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioPlayer.stop();
        }
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }

    }

    @Override
    public void reset() {
        // Rewinds every track and the counter and returns to PREPARE without touching the
        // AudioTrack.
        status = Status.PREPARE;
        audioMixer.reset();
        playDuration = 0;
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
    }

    @Override
    public void seekTo(long millisecond) {
        // Only sets the counter, so the next run asks for frames starting at this timestamp.
        playDuration = millisecond;
    }

    @Override
    public void release() {
        if (status == Status.UNINITIALIZED) {
            return;
        }
        // Setting RELEASE first makes a running loop in run exit, so the lock below can be taken.
        status = Status.RELEASE;
        if (audioPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioPlayer.stop();
        }
        // Waits for run, which holds the same lock, to finish before the mixer closes the tracks
        // and clears the extras and the AudioTrack is released.
        synchronized (this) {
            audioMixer.release();
            audioPlayer.release();
            playDuration = 0;
        }
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
        // Ending at UNINITIALIZED lets prepare run again after listeners have seen RELEASE.
        status = Status.UNINITIALIZED;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getDuration() {
        // header is set only by prepare, so this needs prepare to have run first.
        return (int) header.getDuration();
    }


    @Override
    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void run() {
        if (status != Status.PLAYING) {
            return;
        }
        audioMixer.reset();
        while (status == Status.PLAYING && !isFinish()) {
            byte[] buffer = audioMixer.nextBody(playDuration);
            // 为空可能意味着
            // 1. 读取的轨道数据出问题了，如果出现这种情况应该提前检查有问题的文件，这对影响不大
            // 2. 当前没有音轨数据可以读取，可能再次读取位置在数据读取位置之前，目前的解决方案只有每次读取从头开始读取便面这种情况出现，
            //    方法是播放器每次读取播放都先重置所有的轨道。
            if (buffer != null) {
                audioPlayer.write(buffer, 0, buffer.length);
                if (listener != null) {
                    listener.onPlayProgressChanged(playDuration);
                }
            }
            // The counter advances even when no buffer came back, so gaps in the tracks are
            // stepped over one unit at a time.
            playDuration++;
        }
        // Still PLAYING here means the main track ran out rather than pause, stop or release
        // ending the loop, so completion is reported only in that case.
        if (status == Status.PLAYING) {
            stop();
            if (listener != null) {
                listener.onPlayCompletion();
            }
        }
    }

    @Override
    public void setMainTrack(VoiceTrack mainTrack) {
        // Replacing the main track closes the previous one first.
        if (this.mainTrack != null) {
            this.mainTrack.release();
        }
        this.mainTrack = mainTrack;
        audioMixer.setMainTrack(this.mainTrack);
    }

    @Override
    public void addTrack(VoiceTrack track) {
        audioMixer.addTrack(track);
    }

    @Override
    public void removeTrack(VoiceTrack track) {
        audioMixer.removeTrack(track);
    }

    @Override
    public boolean isFinish() {
        return audioMixer.isFinish();
    }

    @Override
    public byte[] nextBody(long timestamp) {
        return audioMixer.nextBody(timestamp);
    }
}
