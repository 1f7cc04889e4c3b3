/*
 * Recording-listener bridge that feeds recorded PCM to the EncodeLvm encoder. Unlike the AAC and
 * M4A recorders, the encoder is built straight from the whole Configure rather than having sample
 * rate, channel and bit rate copied onto it. The output file must be set before recording. Start
 * and data errors are printed and swallowed, and end closes the encoder.
 */
package com.ixrorel.app.media;

import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;
import com.ixrorel.media.impl.EncodeLvm;

import java.io.File;
import java.io.IOException;

public class Recorder4lvm implements AudioRecorder.RecordingListener {

    /**
     * 音频编码器。
     */
    private AudioCodec encodeLvm;

    public Recorder4lvm(Configure configure) {
        encodeLvm = new EncodeLvm(configure);
    }

    public void setOutput(File file) throws IOException {
        // IOException propagates to the caller.
        encodeLvm.setOutput(file);
    }

    @Override
    public void onReceiveStart() {
        try {
            encodeLvm.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveData(long pcmLength, float presentation, byte[] pcmBuffer, int pcmSize) {
        try {
            // A failing chunk is printed and skipped; later chunks are still offered.
            encodeLvm.offer(pcmBuffer, pcmSize, presentation, pcmLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveEnd() {
        encodeLvm.close();
    }


}
