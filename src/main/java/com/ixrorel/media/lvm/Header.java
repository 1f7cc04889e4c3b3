/*
 * Describes the format and size of a recorded audio stream and serializes it as six ints followed
 * by one long, 32 bytes in all. The format fields are set only by the constructors or readFrom,
 * while bodySize and duration also have setters so they can be filled in after the frames are
 * known. readFrom and writeTo share one field order.
 */
package com.ixrorel.media.lvm;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 数据头信息
 */
public class Header implements Lvm {

    /**
     * 版本号
     */
    private int version;
    /**
     * 采样率
     */
    private int sampleRateInHz;
    /**
     * 声道
     */
    private int audioChannel;
    /**
     * 数据格式
     */
    private int audioFormat;

    /**
     * 音频数据预设大小
     */
    private int presetBufferSize;

    /**
     * 音频数据大小
     */
    private int bodySize;

    /**
     * 音频数据的时长
     */
    private long duration;


    public Header() {

    }

    /**
     * bodySize and duration stay at zero here until setBodySize and setDuration are called.
     */
    public Header(int version, int sampleRateInHz, int audioChannel, int audioFormat, int presetBufferSize) {
        this.version = version;
        this.sampleRateInHz = sampleRateInHz;
        this.audioChannel = audioChannel;
        this.audioFormat = audioFormat;
        this.presetBufferSize = presetBufferSize;
    }

    public Header(int version, int sampleRateInHz, int audioChannel, int audioFormat, int presetBufferSize, int bodySize, long duration) {
        this.version = version;
        this.sampleRateInHz = sampleRateInHz;
        this.audioChannel = audioChannel;
        this.audioFormat = audioFormat;
        this.presetBufferSize = presetBufferSize;
        this.bodySize = bodySize;
        this.duration = duration;
    }

    @Override
    public void readFrom(DataInput input) throws IOException {
        // Reads the 32-byte layout in writeTo's order; if the stream ends early, DataInput throws
        // EOFException and the fields read before that point are already overwritten.
        version = input.readInt();
        sampleRateInHz = input.readInt();
        audioChannel = input.readInt();
        audioFormat = input.readInt();
        presetBufferSize = input.readInt();
        bodySize = input.readInt();
        duration = input.readLong();
    }

    @Override
    public void writeTo(DataOutput output) throws IOException {
        // The order here must match readFrom field for field; adding or reordering a field changes
        // the binary layout for both methods and for any data already written.
        output.writeInt(version);
        output.writeInt(sampleRateInHz);
        output.writeInt(audioChannel);
        output.writeInt(audioFormat);
        output.writeInt(presetBufferSize);
        output.writeInt(bodySize);
        output.writeLong(duration);
    }

    public int getVersion() {
        return version;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getPresetBufferSize() {
        return presetBufferSize;
    }

    public int getBodySize() {
        return bodySize;
    }

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
