/*
 * Lifecycle-aware player abstraction: prepare with an untyped context, attach a view, load a URL,
 * start, stop, pause and resume, set looping, and receive start and end events.
 */
package com.ixrorel.app.media;

import android.arch.lifecycle.LifecycleObserver;
import android.view.View;

public interface Player extends LifecycleObserver {

    void onPrepare(Object context);

    void attend(View view);

    void onSetUrl(String url);

    void onStartPlay();

    void onStopPlay();

    void onPausePlay();

    void onResumePlay();

    void setOnPlayStateLinstener(OnPlayStateLinstener linstener);

    void setLoopPlay(boolean loopPlay);

}
