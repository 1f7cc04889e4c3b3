/*
 * BaseVoiceController backed by the ExoPlayer wrapper. The constructor builds and prepares the
 * player with the given Context and turns looping off. Each control call forwards to the matching
 * Player method. setUrl stores the URL for getPlayUrl before handing it to the player, so an empty
 * URL is still remembered even though the player ignores it.
 */
package com.ixrorel.app.media;

import android.content.Context;

public class VoiceController implements BaseVoiceController {

    private Player mPlayer;

    private String stringUrl;

    public VoiceController(Context context) {
        this.mPlayer = new ExoPlayer();
        mPlayer.onPrepare(context);
        mPlayer.setLoopPlay(false);
    }

    @Override
    public void setUrl(String stringUrl) {
        this.stringUrl = stringUrl;
        mPlayer.onSetUrl(stringUrl);
    }

    @Override
    public void startPlay() {

        mPlayer.onStartPlay();
    }

    @Override
    public void pausePlay() {

        mPlayer.onPausePlay();
    }

    @Override
    public void resumePlay() {

        mPlayer.onResumePlay();
    }

    @Override
    public void stopPlay() {

        // This releases the underlying player; this object builds no new one, so play calls after
        // stopping go to a released player.
        mPlayer.onStopPlay();
    }

    @Override
    public String getPlayUrl() {
        return stringUrl;
    }

    public void setOnPlayStateLinstener(OnPlayStateLinstener linstener){
        // The player keeps one listener, so this replaces any earlier one.
        mPlayer.setOnPlayStateLinstener(linstener);
    }
}
