package com.ixrorel.app.media;

import android.content.Context;

import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.v;

/**
 * Player variant whose track selector disables the track type at index 1.
 */
public class NoAudioPlayer extends ExoPlayer {

    @Override
    public void init(Context context) {
        // Only builds the player once, so repeated init calls keep the first instance and its
        // listeners.
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            trackSelector.a(new DefaultTrackSelector.c().a(1, true).e());
            // This load control is built but never passed to the player.
            com.google.android.exoplayer2.g loadControl = new com.google.android.exoplayer2.g(context.getApplicationContext());
            player = i.a(context.getApplicationContext(), trackSelector);
            player.a((v.c) this);
            player.a((com.google.android.exoplayer2.video.e) this);
        }
    }

}
