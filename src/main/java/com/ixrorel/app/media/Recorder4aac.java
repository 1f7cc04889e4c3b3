/*
 * Encodes recorded PCM into AAC by acting as a recording listener. The constructor takes an
 * encoder from RecorderFactory and copies sample rate, channel and bit rate from the Configure.
 * setOutput must name the target file before recording starts. After that, start, each data chunk
 * and end map to the codec's start, offer and close.
 */
package com.ixrorel.app.media;

import com.ixrorel.app.media.factory.RecorderFactory;
import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;

import java.io.File;
import java.io.IOException;

public class Recorder4aac implements AudioRecorder.RecordingListener {

    /**
     * 音频编码器。
     */
    private AudioCodec audioCodec;

    public Recorder4aac(Configure configure) {
        this.audioCodec = RecorderFactory.aac();
        this.audioCodec.setSampleRateInHz(configure.getSampleRateInHz());
        this.audioCodec.setChannel(configure.getChannel());
        this.audioCodec.setBitRates(configure.getBitRates());
    }

    /**
     * Any IOException from the codec reaches the caller, unlike errors in the callbacks below.
     */
    public void setOutput(File file) throws IOException {
        audioCodec.setOutput(file);
    }

    @Override
    public void onReceiveStart() {
        // A failed start is only printed; the recorder keeps delivering data and end calls.
        try {
            audioCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceiveData(long pcmLength, float presentation, byte[] pcmBuffer, int pcmSize) {
        // Errors on a chunk are printed and swallowed, so recording continues past a failed chunk.
        try {
            audioCodec.offer(pcmBuffer, pcmSize, presentation, pcmLength);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveEnd() {
        // close runs even if start failed earlier.
        audioCodec.close();
    }
}
