/*
 * Two playback notifications: the media played to its end, or playback actually began.
 */
package com.ixrorel.app.media;

public interface OnPlayStateLinstener {
    void onEnd();
    void onStart();
}
