/*
 * Binds two seek bars to the vocal and music volumes of a publish session. Their starting
 * positions come from the tracks in PublishBean, and user drags are forwarded to
 * AudioMixingPlayController as live volume changes. The music bar is disabled and dimmed when the
 * bean has no music track, and its listener is still attached.
 */
package com.ixrorel.app.controller;

import android.view.View;
import android.widget.SeekBar;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.PublishBean;

public class VoiceChangerVolumeController {
    private PublishBean publishBean;
    private AudioMixingPlayController playController;

    private SeekBar vocalSeekBar;
    private SeekBar musicSeekBar;

    public VoiceChangerVolumeController(PublishBean publishBean, AudioMixingPlayController playController, View rootView) {
        this.publishBean = publishBean;
        this.playController = playController;

        vocalSeekBar = rootView.findViewById(R.id.seek_bar_vocal);
        musicSeekBar = rootView.findViewById(R.id.seek_bar_music);

        // Volumes are held as fractions and the bars run from 0 to 100, so a volume of 0.8 becomes
        // progress 80. The int cast truncates, so 0.456 becomes 45.
        vocalSeekBar.setProgress((int) (publishBean.getMainVoiceTrack().getVolume() * 100));
        if (publishBean.getMusicVoiceTrack() == null) {
            musicSeekBar.setEnabled(false);
            musicSeekBar.setAlpha(0.5f);
        } else {
            musicSeekBar.setProgress((int) (publishBean.getMusicVoiceTrack().getVolume() * 100));
        }
        setListener();
    }

    private void setListener() {
        vocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the player, and programmatic setProgress changes are
                // skipped. Progress 45 is sent as volume 0.45.
                if (!fromUser) {
                    return;
                }
                playController.changeMainVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // Uses the same conversion as the vocal bar, with progress 100 sent as full volume
                // 1.0.
                playController.changeMusicVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
