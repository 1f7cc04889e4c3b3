package com.ixrorel.media;

import java.io.IOException;

/**
 * The main track is set apart from the other added tracks; prepare must run before nextBody, and
 * nextBody is called until isFinish returns true.
 */
public interface AudioMixer {

    /**
     * 添加音轨
     * @param track 音轨
     */
    void addTrack(VoiceTrack track);

    /**
     * 移除音轨
     * @param track 音轨
     */
    void removeTrack(VoiceTrack track);

    /**
     * 主音轨
     * @param track 主音轨
     */
    void setMainTrack(VoiceTrack track);

    /**
     * 音轨状态准备
     */
    void prepare() throws IOException;

    /**
     * 获取混音结果
     * @param presentationTimeUs TimeUs
     * @return 混音结果
     */
    byte[] nextBody(long presentationTimeUs);

    /**
     * 释放资源
     */
    void release();

    /**
     * 是否结束
     * @return 是否
     */
    boolean isFinish();

    /**
     * 初始化
     */
    void reset();
}
