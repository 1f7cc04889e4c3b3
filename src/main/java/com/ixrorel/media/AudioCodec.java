package com.ixrorel.media;

import com.ixrorel.media.annotation.BitRates;
import com.ixrorel.media.annotation.Channels;
import com.ixrorel.media.annotation.SampleRateInHz;

import java.io.File;
import java.io.IOException;

/**
 * 音频编码
 */
public interface AudioCodec {

    /**
     * 设置声道
     * @param channel channel
     */
    void setChannel(@Channels int channel);


    /**
     * 设置采样率
     * @param sampleRateInHz sampleRateInHz
     */
    void setSampleRateInHz(@SampleRateInHz int sampleRateInHz);

    /**
     * 设置码率
     * @param bitRates bitRates
     */
    void setBitRates(@BitRates int bitRates);

    /**
     * 设置音频输出文件。
     * @param output 输出文件
     */
    void setOutput(File output) throws IOException;

    /**
     * 开始编码。
     */
    void start() throws IOException;

    /**
     * 结束编码。
     */
    void close();

    /**
     * pcm 数据
     * @param data pcm
     * @param size pcm size
     * @param volume 音量
     * @param presentationTimeUs pcm 时间
     */
    void offer(byte[] data, int size, float volume, long presentationTimeUs) throws Exception ;
}
