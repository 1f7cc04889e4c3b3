/*
 * Writes audio frames into an lvm file, and the calls must come in order. setOutput truncates the
 * file, start writes a placeholder Header built from the Configure, and each offer appends one
 * numbered Body. close copies the frame counter and last timestamp into the header and rewrites it
 * at offset zero through a separate RandomAccessFile. offer throws until start has created the
 * header.
 */
package com.ixrorel.media.impl;

import android.media.AudioFormat;

import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.Configure;
import com.ixrorel.media.annotation.Channels;
import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * lvm 编码：一个 Header 后接按顺序写入的 Body（时间戳毫秒、序号、音量分贝、pcm 数据）。
 * Header 先写占位，close 时回到文件头重写帧数和时长。
 */
public class EncodeLvm implements AudioCodec {

    /**
     * lvm 版本号，读取方只认 1
     */
    private static final int VERSION = 1;

    private final Configure configure;
    private File output;
    private DataOutputStream outputStream;
    private Header header;
    /**
     * Bodies written since start; also the sequence number of the next Body.
     */
    private int number;
    /**
     * Timestamp of the last offered frame, stored by close as the total duration.
     */
    private long duration;
    private boolean closed;

    public EncodeLvm(Configure configure) {
        this.configure = configure;
    }

    @Override
    public void setChannel(@Channels int channel) {
        configure.setChannel(channel);
    }

    @Override
    public void setSampleRateInHz(int sampleRateInHz) {
        configure.setSampleRateInHz(sampleRateInHz);
    }

    @Override
    public void setBitRates(int bitRates) {
        configure.setBitRates(bitRates);
    }

    /**
     * 打开并清空输出文件
     */
    @Override
    public void setOutput(File output) throws IOException {
        this.output = output;
        // The 64 KB buffer batches small body writes; close must flush it by closing the stream
        // before the header is rewritten in place.
        outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(output), 64 * 1024));
    }

    /**
     * 写入占位的内容表
     */
    @Override
    public void start() throws IOException {
        if (outputStream == null) {
            throw new IOException("output == null");
        }
        // Reset so another start on a fresh output counts again from zero.
        number = 0;
        duration = 0;
        closed = false;
        // 播放器直接把声道交给 AudioTrack，所以这里存输出声道的掩码而不是声道数
        int channelMask = configure.getChannel() == Channels.CHANNEL_IN_MONO
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        header = new Header(VERSION,
                configure.getSampleRateInHz(),
                channelMask,
                configure.getAudioFormat(),
                configure.getBufferSizeInBytes());
        header.writeTo(outputStream);
    }

    /**
     * 立即写入一帧，data 只在本次调用内使用
     *
     * @param volume             该帧的音量（分贝）
     * @param presentationTimeUs 该帧的时间戳（毫秒）
     */
    @Override
    public void offer(byte[] data, int size, float volume, long presentationTimeUs) throws Exception {
        if (closed || header == null) {
            throw new IOException("encoder not started");
        }
        new Body(presentationTimeUs, number++, volume, size, data).writeTo(outputStream);
        // Timestamps are taken as given, so duration ends as the last frame's value, e.g. 23 ms
        // after one 4096-byte frame at 176400 bytes per second.
        duration = presentationTimeUs;
    }

    /**
     * 结束写入，重写内容表；多次调用只生效一次
     */
    @Override
    public void close() {
        if (closed || outputStream == null) {
            return;
        }
        // Set first so a repeated close does nothing, even if closing the stream fails.
        closed = true;
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;
        // Without start nothing but the truncation ever reached the file, so it stays empty.
        if (header == null) {
            return;
        }
        header.setBodySize(number);
        header.setDuration(duration);
        // Only the header's bytes at the front are overwritten, so the bodies after it stay in
        // place as long as the header writes the same length as the placeholder did.
        try (RandomAccessFile accessFile = new RandomAccessFile(output, "rw")) {
            accessFile.seek(0);
            header.writeTo(accessFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
