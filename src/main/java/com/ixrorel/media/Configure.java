/*
 * Mutable recording settings with chainable setters. The defaults are the platform's default audio
 * source, 44100 Hz, two channels and 128000 bit/s. getAudioChannel turns the channel count into an
 * AudioFormat channel mask.
 */
package com.ixrorel.media;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.ixrorel.media.annotation.Channels;

public class Configure {

    /**
     * 音频来源
     */
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;

    /**
     * 采样
     */
    private int sampleRateInHz = 44100;

    /**
     * 声道
     */
    private int channel = 2;

    /**
     * 码率
     */
    private int bitRates = 128000;

    /**
     * 音频格式
     */
    private int audioFormat = 2;

    /**
     * 缓存大小
     */
    private int bufferSizeInBytes;

    public int getAudioSource() {
        return audioSource;
    }

    /**
     * Setters store values unchecked and return this so calls chain, for example new
     * Configure().setChannel(1).setSampleRateInHz(16000).
     */
    public Configure setAudioSource(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public Configure setSampleRateInHz(int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
        return this;
    }

    public int getChannel() {
        return channel;
    }

    public Configure setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    /**
     * Maps the stored count: 1 gives CHANNEL_IN_MONO, 2 gives CHANNEL_IN_STEREO. Any other value,
     * such as 0 or 6, gives -1, which is not a valid channel mask.
     */
    public int getAudioChannel(){
        if(channel == Channels.CHANNEL_IN_MONO){
            return AudioFormat.CHANNEL_IN_MONO;
        }
        if(channel == Channels.CHANNEL_IN_STEREO){
            return AudioFormat.CHANNEL_IN_STEREO;
        }
        return -1;
    }

    public int getBitRates() {
        return bitRates;
    }

    public Configure setBitRates(int bitRates) {
        this.bitRates = bitRates;
        return this;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public Configure setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    /**
     * Stays 0 until setBufferSizeInBytes is called, since nothing in this class computes it.
     */
    public int getBufferSizeInBytes() {
        return bufferSizeInBytes;
    }

    public Configure setBufferSizeInBytes(int bufferSizeInBytes) {
        this.bufferSizeInBytes = bufferSizeInBytes;
        return this;
    }
}
