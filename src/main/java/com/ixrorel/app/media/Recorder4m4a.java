package com.ixrorel.app.media;

import com.ixrorel.app.media.factory.RecorderFactory;
import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;

import java.io.File;
import java.io.IOException;

/**
 * Encodes recorded PCM into M4A as a recording listener. The encoder comes from RecorderFactory
 * and gets sample rate, channel and bit rate from the Configure. After setOutput names the file,
 * start, each PCM chunk and end become the codec's start, offer and close.
 */
public class Recorder4m4a implements AudioRecorder.RecordingListener {

    /**
     * 音频编码器。
     */
    private AudioCodec audioCodec;

    public Recorder4m4a(Configure configure) {
        this.audioCodec = RecorderFactory.m4a();
        this.audioCodec.setSampleRateInHz(configure.getSampleRateInHz());
        this.audioCodec.setChannel(configure.getChannel());
        this.audioCodec.setBitRates(configure.getBitRates());
    }

    public void setOutput(File file) throws IOException {
        // Must be called before recording begins; IOException reaches the caller.
        audioCodec.setOutput(file);
    }

    @Override
    public void onReceiveStart() {
        // Start failure is printed only; the recording callbacks keep arriving.
        try {
            audioCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveData(long pcmLength, float presentation, byte[] pcmBuffer, int pcmSize) {
        try {
            // Per-chunk errors are printed and swallowed so one bad chunk does not stop the
            // recording.
            audioCodec.offer(pcmBuffer, pcmSize, presentation, pcmLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveEnd() {
        // Closes the encoder when recording ends, whether or not start succeeded.
        audioCodec.close();
    }
}
