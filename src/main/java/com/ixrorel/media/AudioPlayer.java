/*
 * Contract for a file-based audio player: set a source, prepare it, then play, pause, stop or
 * seek. Progress, completion and status changes go to a single listener.
 */
package com.ixrorel.media;

import java.io.File;
import java.io.IOException;

public interface AudioPlayer {

    void setSource(File file) throws IOException;

    void prepare() throws IOException;

    void play();

    void pause();

    void stop();

    void release();

    void reset();

    Status getStatus();

    void setPlayListener(PlayListener listener);

    /**
     * @param position 播放位置
     */
    void seekTo(long position);

    /**
     * 播放时长
     *
     * @return duration
     */
    int getDuration();

    /**
     * Lifecycle states returned by getStatus and reported through onPlayStatusChanged.
     */
    enum Status {
        UNINITIALIZED,
        PREPARE,
        PLAYING,
        PAUSE,
        STOP,
        RELEASE
    }

    interface PlayListener {
        void onPlayProgressChanged(long currentPosition);

        void onPlayCompletion();

        void onPlayStatusChanged(Status status);
    }
}
