/*
 * Extends the simpler play-state listener with full player callbacks, and sends its start and end
 * events to onPrepared and onCompleted, so implementers only write those two.
 */
package com.ixrorel.app.media;

/**
 * 播放器回调的完整形式；通过 Player.setOnPlayStateLinstener 注册时，
 * onStart（每次就绪）转为 onPrepared，onEnd 转为 onCompleted
 */
public interface PlayerListener extends OnPlayStateLinstener {

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onRenderedFirstFrame();

    void onPrepared();

    void onCompleted();

    void onVideoSizeChanged(int width, int height, float pixelRatio);

    @Override
    default void onStart() {
        onPrepared();
    }

    @Override
    default void onEnd() {
        onCompleted();
    }
}
