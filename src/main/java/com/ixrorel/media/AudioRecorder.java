/*
 * Contract for a recorder that is started, paused, stopped and released by its caller. Added
 * listeners receive the start, each PCM chunk with its position and volume, and the end.
 */
package com.ixrorel.media;

import java.io.IOException;

public interface AudioRecorder {

    void start() throws IOException;

    void stop();

    void pause();

    void release();

    Status getStatus();

    /**
     * 设置录音最大时长
     *
     * @param maxDuration 录音最大时长
     */
    void setDuration(long maxDuration);

    void addRecordingListener(RecordingListener listener);

    void removeRecordingListener(RecordingListener listener);

    /**
     * States returned by getStatus.
     */
    enum Status {
        UNINITIALIZED,
        PREPARE,
        RECORDING,
        PAUSE,
        STOP,
        RELEASE
    }

    interface RecordingListener {
        void onReceiveStart();

        void onReceiveData(long currentPosition, float volume, byte[] pcmData, int size);

        void onReceiveEnd();
    }
}
