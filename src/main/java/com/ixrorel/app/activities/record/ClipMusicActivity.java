/*
 * Lets the user pick where the project's background music starts, while a muted looping video
 * preview (or the project photo) and the lyrics are shown, and hands the edited publish bean back
 * to the caller. The intent's beans are read in onInitData, then the player and
 * ClipMusicController are built in onInitView. onSetListener relies on both, so it must run after
 * them. Dragging the clip view only updates the start label; releasing it writes the new begin
 * into both the bean's music range and the controller's track range, then restarts the controller.
 * The send button returns the controller's bean with RESULT_OK, and finish plays a slide-out
 * animation before the activity actually closes.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.ProjectConfig;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackRangeBean;
import com.ixrorel.app.controller.ClipMusicController;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.media.NoAudioPlayer;
import com.ixrorel.app.media.Player;
import com.ixrorel.app.media.PlayerListener;
import com.ixrorel.app.view.AdaptiveVideoView;
import com.ixrorel.app.view.LyricSummaryView;
import com.ixrorel.app.view.record.ClipMusicView;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.media.AudioPlayer;
import com.facebook.drawee.view.SimpleDraweeView;

public class ClipMusicActivity extends BaseActivity {

    private View changeVolumeLayout;
    private SimpleDraweeView backgroundImage;
    private ClipMusicView clipMusicView;
    private LyricSummaryView lyricSummaryView;
    private AdaptiveVideoView zoomVideoView;
    private TextView
            startTimeText,
            totalTimeText;

    private PublishBean publishBean;
    private ProjectConfig projectConfig;

    private ClipMusicController musicController;

    private Player player;

    @Override
    protected void onFindView() {
        changeVolumeLayout = findViewById(R.id.layout_change_volume);
        clipMusicView = findViewById(R.id.clip_music_view);
        backgroundImage = findViewById(R.id.iv_bg);
        lyricSummaryView = findViewById(R.id.lyric_summary_view);
        zoomVideoView = findViewById(R.id.zoom_video_view);
        startTimeText = findViewById(R.id.tv_time_start);
        totalTimeText = findViewById(R.id.tv_time_total);
    }

    @Override
    protected boolean onInitData() {
        publishBean = getIntent().getParcelableExtra("publish_bean");
        projectConfig = getIntent().getParcelableExtra("project_config");

        // Returning false here rejects the launch; onInitView and onRequestData assume a music track
        // exists, while projectConfig is dereferenced without any null check.
        return publishBean != null && publishBean.getMusicVoiceTrack() != null;
    }

    @Override
    protected void onInitView() {
        changeVolumeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.in_from_bottom));
        backgroundImage.setImageURI(projectConfig.getPhotoUrl());

        // muted, looping video preview
        player = new NoAudioPlayer();
        player.onPrepare(context);
        player.attend(zoomVideoView.getZoomVideoView());
        player.setLoopPlay(true);
        // NoAudioPlayer disables the audio renderer, so the preview is muted.
        // Registering the player as a lifecycle observer lets it follow the activity's lifecycle;
        // onDestroy still releases it explicitly.
        getLifecycle().addObserver(player);

        lyricSummaryView.setLyrics(publishBean.getLyrics());

        musicController = new ClipMusicController();
        musicController.setPublishBean(publishBean);
    }

    @Override
    protected void onSetListener() {
        player.setOnPlayStateLinstener(new PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRenderedFirstFrame() {
                // Fades the placeholder photo out once the video shows its first frame. If the
                // project has no video URL this never fires, so the photo stays visible.
                backgroundImage.animate().alpha(0F).setDuration(250L);
            }

            @Override
            public void onPrepared() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelRatio) {
                // Display ratio is width times pixel ratio over height, so 1280x720 with
                // pixelRatio 1 gives about 1.78. A zero side falls back to 1 to avoid dividing by
                // zero.
                zoomVideoView.setAspectRatio(
                        height == 0 || width == 0 ? 1 : ((float) width * pixelRatio / (float) height));
            }
        });
        musicController.setListener(new AudioPlayer.PlayListener() {
            @Override
            public void onPlayCompletion() {

            }

            @Override
            public void onPlayStatusChanged(AudioPlayer.Status status) {

            }

            @Override
            public void onPlayProgressChanged(long duration) {
                // Passes the music controller's progress value to the lyric view so the lyrics
                // follow the playing music.
                lyricSummaryView.setDuration(duration);
            }
        });
        clipMusicView.setOnSeekBarChangeListener(new ClipMusicView.OnClipListener() {
            // Holds the last value from onClipChanged so that onClipEnd can commit it. The value
            // is in milliseconds, since it is divided by 1000 before formatting: 65000 shows as 65
            // seconds.
            private int position;

            @Override
            public void onClipStart() {

            }

            @Override
            public void onClipChanged(int seconds) {
                position = seconds;
                startTimeText.setText(TimeUtil.formatDuration(seconds / 1000));
            }

            @Override
            public void onClipEnd() {

                VoiceTrackRangeBean voiceTrackRangeBean = publishBean.getMusicVoiceTrack().getRange();
                // With no range on the bean there is nowhere to store the new start, so the drag
                // is dropped and nothing is restarted.
                if (voiceTrackRangeBean == null) {
                    return;
                }

                startTimeText.setText(TimeUtil.formatDuration(position / 1000));

                // The begin is written to both the outgoing bean's range and the controller's
                // track range. Stop, prepare and start then run in that order, after the value is
                // set.
                voiceTrackRangeBean.setBegin(position);
                musicController.getMusicTrack().getRange().setBegin(position);

                musicController.stop();
                musicController.prepare();
                musicController.start();
            }
        });
    }

    @Override
    protected void onRequestData() {

        // Video playback is started only for a non-empty URL; otherwise only the photo and music
        // are presented.
        if (!TextUtils.isEmpty(projectConfig.getVideoUrl())) {
            player.onSetUrl(projectConfig.getVideoUrl());
            player.onStartPlay();
        }

        // Music starts here, independently of whether the video plays.
        musicController.start();

        VoiceTrackRangeBean voiceTrackRangeBean = publishBean.getMusicVoiceTrack().getRange();
        // Arguments are the music range length, the project length and the current begin, all read
        // from the beans, so the clip view opens at the previously chosen start.
        clipMusicView.setRange((int) voiceTrackRangeBean.getDuration(), projectConfig.getDuration(), voiceTrackRangeBean.getBegin());
        startTimeText.setText(TimeUtil.formatDuration(voiceTrackRangeBean.getBegin() / 1000));
        totalTimeText.setText(TimeUtil.formatDuration(voiceTrackRangeBean.getDuration() / 1000));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Returns the controller's bean, not the field read from the intent, under the same
            // "publish_bean" key that the caller passed in.
            case R.id.btn_action_send: {
                Intent intent = new Intent();
                intent.putExtra("publish_bean", musicController.getPublishBean());
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both fields may still be null if the activity is destroyed before onInitView ran, for
        // example after onInitData rejected the intent.
        if (musicController != null) {
            musicController.stop();
            musicController.release();
        }
        if (player != null) {
            player.onStopPlay();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Calls to finish return at once: the real super.finish only runs when the slide-out
        // animation on the volume layout ends. overridePendingTransition(0, 0) then suppresses the
        // default window transition.
        Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.out_from_bottom);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ClipMusicActivity.super.finish();
                ClipMusicActivity.this.overridePendingTransition(0, 0);
                changeVolumeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        changeVolumeLayout.startAnimation(outAnim);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_clip_music;
    }

    public String getPageName() {
        return "裁剪背景音乐页";
    }
}
