/*
 * Process-wide holder for the Player currently in use. getInstance lazily creates the single
 * instance, checking null before and inside a class lock. setPlayer pauses any previously
 * registered player before replacing it, so switching players through this manager does not leave
 * the old one playing.
 */
package com.ixrorel.app.manager;

import com.ixrorel.app.media.Player;

/**
 * @desc
 * 音频播放管理
 */

public class AudioPlayerManager {

    private static AudioPlayerManager mAudioPlayerManager;

    private Player mPlayer;

    public static AudioPlayerManager getInstance(){
        if(mAudioPlayerManager == null)
        synchronized (AudioPlayerManager.class){
            if(mAudioPlayerManager == null)
                mAudioPlayerManager = new AudioPlayerManager();
        }
        return mAudioPlayerManager;
    }

    private AudioPlayerManager(){

    }

    public void setPlayer(Player player) {
        if (mPlayer != null) {
            mPlayer.onPausePlay();
        }
        // Passing null clears the slot after pausing the old player.
        mPlayer = player;
    }
}
