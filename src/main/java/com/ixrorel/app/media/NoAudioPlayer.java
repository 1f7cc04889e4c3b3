/*
 * Subclass of ExoPlayer whose player is built with renderer index 1 switched off in the track
 * selector. onPrepare expects an Android Context as its argument and creates the SimpleExoPlayer
 * only while mSimpleExoPlayer is null, so later calls keep the existing instance. This object is
 * registered for both player and video events.
 */
package com.ixrorel.app.media;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Player;

public class NoAudioPlayer extends ExoPlayer implements com.google.android.exoplayer2.video.VideoListener {

    @Override
    public void onPrepare(Object app) {
        Context context = (Context) app;
        if (mSimpleExoPlayer == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context.getApplicationContext());
            // A disabled renderer gets no track selected, so the media plays through the remaining
            // renderers only.
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context.getApplicationContext()).setRendererDisabled(1, true).build());
            com.google.android.exoplayer2.DefaultRenderersFactory loadControl = new com.google.android.exoplayer2.DefaultRenderersFactory(context.getApplicationContext());
            mSimpleExoPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).setTrackSelector(trackSelector).build();
            mSimpleExoPlayer.addListener((Player.EventListener) this);
            mSimpleExoPlayer.addVideoListener((com.google.android.exoplayer2.video.VideoListener) this);
        }
    }

}
