/*
 * Holds settings kept on the device; the only one is the recording audio source. If JSON without
 * audioSource is parsed with Gson, the field keeps its MIC default, because the class has a
 * no-argument constructor.
 */
package com.ixrorel.app.library.bean;

import android.media.MediaRecorder;

/**
 * 本地运行配置，以 JSON 保存在 SystemDefaults 的 "local_config" 中
 */
public class LocalConfigBean {

    /**
     * 录音的音频来源（MediaRecorder.AudioSource）
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }
}
