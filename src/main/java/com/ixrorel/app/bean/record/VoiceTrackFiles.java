/*
 * Holds the two file names of a draft track as Gson reads them and hands them out as File objects.
 */
package com.ixrorel.app.bean.record;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * 草稿中一条音轨的文件：波形文件与音频文件（按文件名在项目目录中查找）
 */
public class VoiceTrackFiles {

    @SerializedName("waveFile")
    private String waveFile;
    @SerializedName("audioFile")
    private String audioFile;

    /**
     * The stored string is used directly as the path; a null name gives a File with an empty path
     * instead of throwing.
     */
    public File getWaveFile() {
        return new File(waveFile == null ? "" : waveFile);
    }

    public File getAudioFile() {
        return new File(audioFile == null ? "" : audioFile);
    }
}
