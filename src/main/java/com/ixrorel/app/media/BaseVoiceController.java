/*
 * Lifecycle-observable control of playback for one URL: set it, start, pause, resume and stop, and
 * read back the URL in use.
 */
package com.ixrorel.app.media;

import android.arch.lifecycle.LifecycleObserver;

public interface BaseVoiceController extends LifecycleObserver {

    void setUrl(String url);

    void startPlay();

    void pausePlay();

    void resumePlay();

    void stopPlay();

    String getPlayUrl();

}
