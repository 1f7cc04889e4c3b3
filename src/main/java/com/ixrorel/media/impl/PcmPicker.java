/*
 * Captures microphone pcm. start builds and starts an AudioRecord under the lock and launches a
 * thread running run, which reads blocks while status is RECORDING. Each block goes to every
 * listener with a millisecond position and a volume. status is the only signal between threads,
 * and stop, pause and release just change it under the lock. release frees the AudioRecord at
 * once, or leaves it to run when the capture thread is still alive.
 */
package com.ixrorel.media.impl;

import android.media.AudioRecord;

import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;
import com.ixrorel.media.utils.PCMUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * pcm 采集：AudioRecord 在自己的线程里按块读取，每块连同时间位置和音量分发给所有监听器。
 * 回调都在采集线程上，按注册顺序执行。
 */
public class PcmPicker implements AudioRecorder, Runnable {

    private final Configure configure;
    /**
     * Copy-on-write, so callbacks may add or remove listeners while the capture thread iterates.
     */
    private final List<RecordingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guards status changes and AudioRecord stop and release between caller threads and the
     * capture thread.
     */
    private final Object lock = new Object();

    private AudioRecord audioRecord;
    private Thread thread;
    private volatile Status status = Status.UNINITIALIZED;

    /**
     * 起始时间（毫秒），多段录音时为之前各段的总时长
     */
    private long offset;

    public PcmPicker(Configure configure) {
        this.configure = configure;
    }

    @Override
    public void start() throws IOException {
        synchronized (lock) {
            // Nothing sets status back to UNINITIALIZED, so each instance records only once.
            if (status != Status.UNINITIALIZED) {
                throw new IOException("recorder state " + status);
            }
            int channelConfig = configure.getAudioChannel();
            if (channelConfig == -1) {
                throw new IOException("channel " + configure.getChannel() + " not supported");
            }
            int minBufferSize = AudioRecord.getMinBufferSize(configure.getSampleRateInHz(),
                    channelConfig, configure.getAudioFormat());
            int bufferSize = Math.max(minBufferSize, configure.getBufferSizeInBytes());
            // 缓冲区须是整帧（声道数 * 2 字节）
            int frameSize = configure.getChannel() * 2;
            // Rounds up to whole frames, e.g. 3530 bytes in stereo becomes 3532.
            bufferSize = (bufferSize + frameSize - 1) / frameSize * frameSize;
            // Catches a negative error from getMinBufferSize when the configured size is not
            // positive either, e.g. -2 rounds to 0 here.
            if (bufferSize <= 0) {
                throw new IOException("bad buffer size " + bufferSize);
            }
            AudioRecord record;
            try {
                record = new AudioRecord(configure.getAudioSource(), configure.getSampleRateInHz(),
                        channelConfig, configure.getAudioFormat(), bufferSize);
            } catch (IllegalArgumentException | SecurityException e) {
                throw new IOException("AudioRecord", e);
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                // Every failure path releases the record, so no AudioRecord is left open.
                record.release();
                throw new IOException("AudioRecord initialization failed");
            }
            try {
                record.startRecording();
            } catch (IllegalStateException e) {
                record.release();
                throw new IOException("AudioRecord start failed", e);
            }
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                record.release();
                throw new IOException("AudioRecord is not recording, the microphone may be in use");
            }
            audioRecord = record;
            status = Status.PREPARE;
            // PREPARE is set before the thread starts so run moves it to RECORDING only if stop or
            // release did not come first.
            thread = new Thread(this, "PcmPicker");
            thread.start();
        }
    }

    @Override
    public void run() {
        AudioRecord record = audioRecord;
        // Blocks use the configured size, not the rounded size from start, and fall back to the
        // minimum buffer size only when it is not positive.
        int chunkSize = configure.getBufferSizeInBytes() > 0
                ? configure.getBufferSizeInBytes()
                : AudioRecord.getMinBufferSize(configure.getSampleRateInHz(),
                configure.getAudioChannel(), configure.getAudioFormat());
        byte[] buffer = new byte[chunkSize];
        // 每毫秒的字节数 = 采样率 * 声道数 * 每个采样的字节数
        long bytesPerSecond = (long) configure.getSampleRateInHz() * configure.getChannel() * 2;
        long readBytes = 0;

        synchronized (lock) {
            if (status == Status.PREPARE) {
                status = Status.RECORDING;
            }
        }
        for (RecordingListener listener : listeners) {
            listener.onReceiveStart();
        }
        // Checked once per block, so a stop takes effect only after the current read returns.
        while (status == Status.RECORDING) {
            int size = record.read(buffer, 0, buffer.length);
            if (size < 0) {
                // 读取出错（设备被占用、已释放等）结束本次录音
                break;
            }
            if (size == 0) {
                continue;
            }
            readBytes += size;
            // 位置为读完本块后的时间，接在之前各段之后
            long position = offset + readBytes * 1000 / bytesPerSecond;
            // The same buffer is refilled by the next read, so listeners must copy any data they
            // keep.
            float volume = PCMUtil.getPcmDB(buffer, size);
            for (RecordingListener listener : listeners) {
                listener.onReceiveData(position, volume, buffer, size);
            }
        }
        synchronized (lock) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // A release during recording keeps RELEASE so the block below frees the record.
            if (status == Status.RECORDING || status == Status.PREPARE) {
                status = Status.STOP;
            }
        }
        // Listeners get onReceiveEnd even when the loop ended on a read error.
        for (RecordingListener listener : listeners) {
            listener.onReceiveEnd();
        }
        synchronized (lock) {
            // 录音中被释放的，由采集线程收尾
            if (status == Status.RELEASE) {
                releaseRecord();
            }
        }
    }

    /**
     * 只做标记，采集线程读完当前块后结束；可在回调里调用，可重复调用
     */
    @Override
    public void stop() {
        synchronized (lock) {
            if (status == Status.PREPARE || status == Status.RECORDING || status == Status.PAUSE) {
                status = Status.STOP;
            }
        }
    }

    @Override
    public void pause() {
        stop();
    }

    /**
     * 释放录音设备；在采集线程的回调里调用时立即释放，录音中从别的线程调用时由采集线程结束后释放
     */
    @Override
    public void release() {
        synchronized (lock) {
            status = Status.RELEASE;
            // Frees now from the capture thread or when no thread runs; otherwise run frees the
            // record after its loop, so it is not released under an active read.
            if (thread == null || !thread.isAlive() || Thread.currentThread() == thread) {
                releaseRecord();
            }
        }
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * 设置起始时间（毫秒），回调的位置从这里开始累加
     */
    @Override
    public void setDuration(long duration) {
        this.offset = duration;
    }

    @Override
    public void addRecordingListener(RecordingListener listener) {
        // Duplicates are ignored, so each listener is called once per block.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeRecordingListener(RecordingListener listener) {
        listeners.remove(listener);
    }
}
