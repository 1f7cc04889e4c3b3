/*
 * Hands out audio encoders for recording. m4a uses the hardware codec. aac picks the hardware
 * codec on Lollipop and later, and below that loads a codec class by name through reflection.
 * Callers of aac never receive null, because a load failure falls back to a codec that does
 * nothing.
 */
package com.ixrorel.app.media.factory;

import android.os.Build;

import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.impl.Hardcode4aacCodec;
import com.ixrorel.media.impl.Hardcode4m4aCodec;

import java.io.File;
import java.io.IOException;

/**
 * 录音编码工厂
 */
public class RecorderFactory {

    /**
     * 录音 m4a 硬编码
     *
     * @return 录音编码器
     */
    public static AudioCodec m4a() {
        return new Hardcode4m4aCodec();
    }

    /**
     * 录音 aac 软编码 or 硬编码
     *
     * @return 录音编码器
     */
    public static AudioCodec aac() {
        AudioCodec audioCodec;

        // API level 21 or higher selects the hardware encoder. Lower levels need the class loaded
        // by name, which succeeds only if that class is packaged with the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioCodec = new Hardcode4aacCodec();
        } else {
            try {
                // newInstance needs an accessible no-argument constructor. Each of the three
                // caught failures prints a trace and leaves the codec null for the fallback below.
                audioCodec = (AudioCodec) Class.forName("com.ixrorel.ixrorel.media.ffmeng.FFmpeg4aacCodec").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                audioCodec = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                audioCodec = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                audioCodec = null;
            }
        }

        if (audioCodec == null) {
            // Every method of this fallback is empty, so recording through it writes no output and
            // raises no error.
            audioCodec = new AudioCodec() {
                @Override
                public void setChannel(int channel) {
                }

                @Override
                public void setSampleRateInHz(int sampleRate) {
                }

                @Override
                public void setBitRates(int bitRates) {
                }

                @Override
                public void setOutput(File file) throws IOException {
                }

                @Override
                public void start() throws IOException {
                }

                @Override
                public void offer(byte[] bytes, int len, float multiple, long timestamp) throws Exception {
                }

                @Override
                public void close() {
                }
            };
        }

        return audioCodec;
    }
}
