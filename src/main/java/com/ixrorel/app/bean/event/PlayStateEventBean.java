/*
 * Event value telling listeners whether playback is running. It is set through the constructor or
 * through setPlaying.
 */
package com.ixrorel.app.bean.event;

public class PlayStateEventBean {

    private boolean isPlaying;

    public PlayStateEventBean(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
