/*
 * Drives a MediaCodec AAC encoder for subclasses that decide where frames go. start builds the
 * format from the rate, channel and bit rate fields, opens the subclass output, then starts the
 * codec. offer copies pcm into input buffers and drains ready output after each one, and close
 * queues an end-of-stream buffer and drains until it returns. inputBytes is the clock that stamps
 * every queued buffer.
 */
package com.ixrorel.media.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.annotation.BitRates;
import com.ixrorel.media.annotation.Channels;
import com.ixrorel.media.annotation.SampleRateInHz;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec AAC-LC 硬编码的公共部分：送入 16 位 pcm，取出编码帧交给子类写出。
 * 时间戳按已送入的字节数推算，不用调用方给的值。
 */
abstract class MediaCodecAacEncoder implements AudioCodec {

    private static final long TIMEOUT_US = 10000;
    /**
     * 结束时等待编码器吐完数据的最多次数（每次 TIMEOUT_US）
     */
    private static final int MAX_DRAIN_TRIES = 300;

    protected int sampleRateInHz = SampleRateInHz.HZ44100;
    /**
     * Passed to createAudioFormat and to the timestamp math as a channel count.
     */
    protected int channelCount = Channels.CHANNEL_IN_STEREO;
    protected int bitRates = BitRates.BIT_128k;
    protected File output;

    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private long inputBytes;
    private boolean started;

    @Override
    public void setChannel(@Channels int channel) {
        this.channelCount = channel;
    }

    @Override
    public void setSampleRateInHz(@SampleRateInHz int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

    @Override
    public void setBitRates(@BitRates int bitRates) {
        this.bitRates = bitRates;
    }

    @Override
    public void setOutput(File output) throws IOException {
        this.output = output;
    }

    @Override
    public void start() throws IOException {
        if (output == null) {
            throw new IOException("output == null");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRateInHz, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRates);
        // Requests input buffers of at least 16 KB; offer still splits data by each buffer's
        // remaining space.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        // Output opens first so a failed codec setup can close it again in the catch below.
        openOutput();
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            closeOutput();
            // Runtime failures are wrapped so callers see only IOException; started stays false,
            // so later offer calls throw.
            throw e instanceof IOException ? (IOException) e : new IOException("aac encoder", e);
        }
        bufferInfo = new MediaCodec.BufferInfo();
        inputBytes = 0;
        started = true;
    }

    /**
     * 送入 pcm，按输入缓冲区大小拆开；volume 和 presentationTimeUs 不使用
     */
    @Override
    public void offer(byte[] data, int size, float volume, long presentationTimeUs) throws Exception {
        if (!started) {
            throw new IOException("encoder not started");
        }
        int offset = 0;
        while (offset < size) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // 没有空闲的输入缓冲区，先取走输出
                drain(false);
                continue;
            }
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            inputBuffer.clear();
            // Larger blocks are split, e.g. 20000 bytes into 16384-byte buffers go as 16384 then
            // 3616.
            int length = Math.min(size - offset, inputBuffer.remaining());
            inputBuffer.put(data, offset, length);
            // Stamped before this chunk is counted, so the time is that of its first sample, e.g.
            // the second 4096-byte chunk at 176400 bytes per second gets 23219 us.
            codec.queueInputBuffer(index, 0, length, presentationTimeUs(), 0);
            inputBytes += length;
            offset += length;
            drain(false);
        }
    }

    @Override
    public void close() {
        if (!started) {
            return;
        }
        // Cleared first so a second close returns at once, even if the shutdown below fails.
        started = false;
        try {
            int index = -1;
            // Up to 300 tries for a free input buffer, draining between tries; if none comes, the
            // codec is stopped without a final drain.
            for (int i = 0; i < MAX_DRAIN_TRIES && index < 0; i++) {
                index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    drain(false);
                }
            }
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec.release();
        codec = null;
        closeOutput();
    }

    /**
     * 已送入数据对应的时间（微秒）
     */
    private long presentationTimeUs() {
        // Long math keeps bytes times one million from overflowing.
        return inputBytes * 1000000L / ((long) sampleRateInHz * channelCount * 2);
    }

    /**
     * 取出编码结果
     *
     * @param endOfStream 是否一直取到结束标记
     */
    private void drain(boolean endOfStream) throws IOException {
        int tries = 0;
        while (true) {
            // Without endOfStream it polls without waiting and returns on the first empty poll;
            // with it, it waits 10 ms per poll and gives up after 300 empty polls.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++tries > MAX_DRAIN_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormatChanged(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                // Codec config buffers carry no audio, so only audio frames reach onEncoded.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0 && outputBuffer != null) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    onEncoded(outputBuffer, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * start 时打开输出
     */
    protected abstract void openOutput() throws IOException;

    /**
     * 编码器给出输出格式
     */
    protected abstract void onOutputFormatChanged(MediaFormat format) throws IOException;

    /**
     * 一帧编码数据，buffer 的 position 到 limit 为有效数据
     */
    protected abstract void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException;

    /**
     * close 时关闭输出
     */
    protected abstract void closeOutput();
}
