/*
 * Implements the app's Player interface on ExoPlayer's SimpleExoPlayer for media fetched over
 * HTTP. onPrepare must run first: it builds the player from a Context and registers this object
 * for player events. onSetUrl prepares a progressive source paused. Start, pause and resume only
 * toggle playWhenReady, and stop releases the player. State changes go to one OnPlayStateLinstener
 * as onStart when ready and playing and onEnd when finished. The destroy lifecycle hook stops
 * playback.
 */
package com.ixrorel.app.media;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class ExoPlayer implements Player , com.google.android.exoplayer2.Player.EventListener{
    private static final String USER_AGENT = "Ixrorel";
    /**
     * One HTTP data source factory shared by every instance; each request carries the fixed user
     * agent above.
     */
    private static final DefaultHttpDataSourceFactory DATA_SOURCE_FACTORY = new DefaultHttpDataSourceFactory(USER_AGENT);

    private Context mContext;


    /**
     * Built by onPrepare. Except onStopPlay, the methods that use it do not check for null, so
     * onPrepare must have run first.
     */
    protected SimpleExoPlayer mSimpleExoPlayer;

    public ExoPlayer() {
    }

    @Override
    public void onPrepare(Object context) {
        // mContext is assigned only when a Context is passed.
        if(context instanceof Context)
            mContext = (Context) context;
        else
            new Throwable("初始化参数有误");

        DefaultTrackSelector mTrackSelector = new DefaultTrackSelector();
        // Default renderers with an explicit default track selector; each onPrepare call builds a
        // new player.
        mSimpleExoPlayer = new SimpleExoPlayer.Builder(mContext, new DefaultRenderersFactory(mContext)).setTrackSelector(mTrackSelector).build();
        // This registration routes onPlayerStateChanged below to the play-state listener.
        mSimpleExoPlayer.addListener(this);
    }

    @Override
    public void attend(View view) {

    }

    @Override
    public void onSetUrl(String url) {
        // A null or empty URL leaves the currently prepared media untouched.
        if(TextUtils.isEmpty(url))
            return;

        // Progressive source: the URL is read as one plain media file through the shared HTTP
        // factory.
        ProgressiveMediaSource mExtractorMediaSource = new ProgressiveMediaSource.Factory(DATA_SOURCE_FACTORY).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        mSimpleExoPlayer.prepare(mExtractorMediaSource);
        // Preparing loads but does not start sound; playback waits for onStartPlay or
        // onResumePlay.
        mSimpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onStartPlay() {

        // Plays as soon as the media is ready, or at once if it already is.
        mSimpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onStopPlay() {

        // Guard so that a stop before onPrepare does nothing.
        if(mSimpleExoPlayer == null)
            return;
        mSimpleExoPlayer.setPlayWhenReady(false);
        // A released SimpleExoPlayer cannot play again; only another onPrepare builds a usable
        // one.
        mSimpleExoPlayer.release();
    }

    @Override
    public void onPausePlay() {

        mSimpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onResumePlay() {

        // Same call as onStartPlay; start and resume differ only in name.
        mSimpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void setOnPlayStateLinstener(OnPlayStateLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public void setLoopPlay(boolean loopPlay) {

    }

    /**
     * These hooks run only when the object is added to a LifecycleOwner as an observer. Of them,
     * only destroy acts: it stops and releases the player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate(LifecycleOwner source){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause(LifecycleOwner source){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onRusme(LifecycleOwner source){

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestory(LifecycleOwner source){
        onStopPlay();
    }


    /**
     * Holds one listener; a new one replaces it, and null silences state events.
     */
    private OnPlayStateLinstener linstener;
    /**
     * The other EventListener callbacks are empty; only player state changes are acted on.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {


    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if(linstener == null)
            return;
        // ENDED reports onEnd whatever playWhenReady is. READY reports onStart only while
        // playWhenReady is true, so a prepared but paused track stays quiet. Each resume of a
        // ready track fires onStart again. BUFFERING and IDLE report nothing.
        if(playbackState == com.google.android.exoplayer2.Player.STATE_ENDED)
            linstener.onEnd();
        else if(playbackState == com.google.android.exoplayer2.Player.STATE_READY && playWhenReady)
            linstener.onStart();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

}
