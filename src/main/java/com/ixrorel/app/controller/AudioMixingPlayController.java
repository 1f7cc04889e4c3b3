/*
 * Builds an AudioMixerPlayer from a PublishBean. setSource turns the main voice, music and effect
 * VoiceTrackBeans into SimpleVoiceTracks and prepares the player. The edit methods then change
 * both the bean and the live track, so preview and saved data stay in step. mainTrack, musicTrack
 * and effectTracks mirror what was handed to the player, and removal always goes through
 * removeTrack so the player drops a track before its file is closed. setSource must come first:
 * until its prepare succeeds, play and reset are ignored and getDuration returns 0.
 */
package com.ixrorel.app.controller;

import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.app.bean.record.VoiceTrackRangeBean;
import com.ixrorel.basic.log.Log;
import com.ixrorel.media.AudioPlayer;
import com.ixrorel.media.VoiceTrack;
import com.ixrorel.media.player.AudioMixerPlayer;
import com.ixrorel.media.player.SimpleVoiceTrack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 混音播放控制：把 PublishBean 里的人声、伴奏和音效交给 AudioMixerPlayer 播放。
 * 音量、伴奏和音效的改动直接写回传入的同一个 PublishBean，发布时就是试听时的效果。
 * 时间单位都是毫秒。
 */
public class AudioMixingPlayController {

    private static final String TAG = "AudioMixingPlayController";

    private PublishBean publishBean;
    private AudioMixerPlayer player;
    private SimpleVoiceTrack mainTrack;
    private SimpleVoiceTrack musicTrack;
    /**
     * Maps effect id to live track. It holds only effects whose file existed or whose track
     * prepared, so it can have fewer entries than the bean's effect list.
     */
    private final Map<String, SimpleVoiceTrack> effectTracks = new HashMap<>();
    /**
     * Kept so that a player built later by setSource gets the same listener.
     */
    private AudioPlayer.PlayListener playListener;
    /**
     * True only after player.prepare succeeded. It gates play, reset and getDuration, and decides
     * how releasePlayer frees the tracks.
     */
    private boolean prepared;

    public AudioMixingPlayController() {
    }

    /**
     * 设置要播放的作品并立即读取人声的头信息，之后就能取时长
     */
    public void setSource(PublishBean publishBean) {
        // Tears down any earlier player and tracks first, so calling setSource again does not
        // leave old files open.
        releasePlayer();
        this.publishBean = publishBean;
        // Without a main voice path no player is built. publishBean is still kept, so edits are
        // written to it and serialization returns it, but addTrack returns null and nothing plays.
        if (publishBean == null || publishBean.getMainVoiceTrack() == null
                || publishBean.getMainVoiceTrack().getPath() == null) {
            return;
        }
        player = new AudioMixerPlayer();
        // A listener set before setSource reaches the new player here.
        player.setPlayListener(playListener);
        VoiceTrackBean mainBean = publishBean.getMainVoiceTrack();
        mainTrack = createTrack(mainBean);
        player.setMainTrack(mainTrack);
        // 文件丢失的伴奏和音效不参与播放，以免整个作品放不出来
        if (publishBean.getMusicVoiceTrack() != null && exists(publishBean.getMusicVoiceTrack())) {
            musicTrack = createTrack(publishBean.getMusicVoiceTrack());
            player.addTrack(musicTrack);
        }
        if (publishBean.getEffects() != null) {
            for (VoiceTrackBean effect : publishBean.getEffects()) {
                // Skipped effects stay in publishBean's list, so serialization still includes
                // them.
                if (!exists(effect)) {
                    continue;
                }
                SimpleVoiceTrack track = createTrack(effect);
                effectTracks.put(effect.getId(), track);
                player.addTrack(track);
            }
        }
        try {
            player.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            // prepared stays false on failure: play and reset do nothing, getDuration reports 0,
            // and releasePlayer closes each track itself.
            Log.e(TAG, "prepare " + mainBean.getPath() + " failed: " + e);
        }
    }

    /**
     * 设置伴奏，替换之前的伴奏（音量沿用之前的）
     *
     * @param name  伴奏名，作轨道id
     * @param file  伴奏的 lvm 文件
     * @param begin 伴奏在人声上开始的位置（毫秒），0 为从头开始
     */
    public void setMusic(String name, File file, float begin) {
        if (publishBean == null || file == null) {
            return;
        }
        // The previous music's volume carries over; the first music added starts at full volume 1.
        float volume = 1F;
        if (publishBean.getMusicVoiceTrack() != null) {
            volume = publishBean.getMusicVoiceTrack().getVolume();
        }
        if (musicTrack != null) {
            removeTrack(musicTrack);
            musicTrack = null;
        }
        VoiceTrackBean musicBean = new VoiceTrackBean(name, file.getAbsolutePath(), volume);
        // A later start becomes a range that runs to the end of the voice. With a 60000 ms voice
        // and begin 15000, the range is (15000, 45000). A begin past the end gives duration 0, as
        // does any begin before prepare, since getDuration is then 0.
        if (begin > 0) {
            musicBean.setRange(new VoiceTrackRangeBean((int) begin, Math.max(0, getDuration() - (int) begin)));
        }
        // The bean is written before the track is built, so it is kept even when addTrack returns
        // null.
        publishBean.setMusicVoiceTrack(musicBean);
        musicTrack = addTrack(musicBean);
    }

    /**
     * 添加音效
     *
     * @param id       音效id
     * @param path     音效的 lvm 文件
     * @param start    开始位置（毫秒）
     * @param duration 时长（毫秒）
     * @param volume   音量 0~1
     */
    public void addEditEffect(String id, String path, int start, int duration, float volume) {
        if (publishBean == null || id == null || path == null) {
            return;
        }
        // Dropping any effect with the same id first makes re-adding replace it rather than
        // duplicate it in both the list and the map.
        removeEditEffect(id);
        VoiceTrackBean effect = new VoiceTrackBean(id, path, volume);
        // Negative inputs are clamped, so a start of -200 becomes 0.
        effect.setRange(new VoiceTrackRangeBean(Math.max(0, start), Math.max(0, duration)));
        if (publishBean.getEffects() == null) {
            publishBean.setEffects(new ArrayList<>());
        }
        publishBean.getEffects().add(effect);
        // A track that fails to prepare leaves the effect in the bean but out of effectTracks, so
        // later position and volume changes only touch the bean.
        SimpleVoiceTrack track = addTrack(effect);
        if (track != null) {
            effectTracks.put(id, track);
        }
    }

    /**
     * 改变音效的位置
     *
     * @param left  开始位置（毫秒）
     * @param right 结束位置（毫秒）
     */
    public void changeEditEffect(String id, int left, int right) {
        VoiceTrackBean effect = getEditEffect(id);
        if (effect == null) {
            return;
        }
        // begin is clamped but duration uses the raw left. Left 3000 and right 5000 give (3000,
        // 2000); left -500 and right 1000 give (0, 1500); right before left gives duration 0.
        int begin = Math.max(0, left);
        int duration = Math.max(0, right - left);
        effect.setRange(new VoiceTrackRangeBean(begin, duration));
        SimpleVoiceTrack track = effectTracks.get(id);
        if (track != null) {
            track.setRange(new VoiceTrack.Range(begin, duration));
        }
    }

    /**
     * The bean is updated even when no live track exists, so the saved volume matches what was
     * set.
     */
    public void changeEditEffectVolume(String id, float volume) {
        VoiceTrackBean effect = getEditEffect(id);
        if (effect == null) {
            return;
        }
        effect.setVolume(volume);
        SimpleVoiceTrack track = effectTracks.get(id);
        if (track != null) {
            track.setVolume(volume);
        }
    }

    /**
     * Removes every list entry with this id, then closes its live track. id must not be null,
     * because id.equals is called on it.
     */
    public void removeEditEffect(String id) {
        if (publishBean != null && publishBean.getEffects() != null) {
            Iterator<VoiceTrackBean> iterator = publishBean.getEffects().iterator();
            while (iterator.hasNext()) {
                if (id.equals(iterator.next().getId())) {
                    iterator.remove();
                }
            }
        }
        SimpleVoiceTrack track = effectTracks.remove(id);
        if (track != null) {
            removeTrack(track);
        }
    }

    /**
     * @return 音效，不存在时为 null
     */
    public VoiceTrackBean getEditEffect(String id) {
        if (publishBean == null || publishBean.getEffects() == null) {
            return null;
        }
        // Returns the first match and skips entries whose id is null.
        for (VoiceTrackBean effect : publishBean.getEffects()) {
            if (effect.getId() != null && effect.getId().equals(id)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * 人声音量 0~1
     */
    public void changeMainVolume(float volume) {
        if (publishBean == null || publishBean.getMainVoiceTrack() == null) {
            return;
        }
        // The bean changes even without a live track, so the saved work keeps the volume.
        publishBean.getMainVoiceTrack().setVolume(volume);
        if (mainTrack != null) {
            mainTrack.setVolume(volume);
        }
    }

    /**
     * 伴奏音量 0~1
     */
    public void changeMusicVolume(float volume) {
        if (publishBean == null || publishBean.getMusicVoiceTrack() == null) {
            return;
        }
        publishBean.getMusicVoiceTrack().setVolume(volume);
        if (musicTrack != null) {
            musicTrack.setVolume(volume);
        }
    }

    /**
     * @return 带着所有改动的作品（即 setSource 传入的同一个对象）
     */
    public PublishBean serialization() {
        return publishBean;
    }

    public void play() {
        // Ignored until prepare has succeeded.
        if (player != null && prepared) {
            player.play();
        }
    }

    public void pause() {
        // Unlike play, pause, stop and seekTo reach any built player, even one whose prepare
        // failed.
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * 回到开头，等待播放
     */
    public void reset() {
        if (player != null && prepared) {
            player.reset();
        }
    }

    public void release() {
        releasePlayer();
    }

    public void seekTo(int millisecond) {
        if (player != null) {
            player.seekTo(millisecond);
        }
    }

    /**
     * @return 人声时长（毫秒），没有可播放的人声时为 0
     */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public AudioPlayer.Status getStatus() {
        // Reports UNINITIALIZED when no player exists, such as before setSource, after release or
        // when the main voice was missing.
        return player != null ? player.getStatus() : AudioPlayer.Status.UNINITIALIZED;
    }

    public void setPlayListener(AudioPlayer.PlayListener listener) {
        // Also stored, so a later setSource passes it on.
        this.playListener = listener;
        if (player != null) {
            player.setPlayListener(listener);
        }
    }

    private boolean exists(VoiceTrackBean bean) {
        // isFile rejects both missing paths and directories.
        return bean.getPath() != null && new File(bean.getPath()).isFile();
    }

    private SimpleVoiceTrack createTrack(VoiceTrackBean bean) {
        // Copies the id, file, volume and optional range from the bean; the track is not prepared
        // here.
        SimpleVoiceTrack track = new SimpleVoiceTrack(bean.getId(), new File(bean.getPath()));
        track.setVolume(bean.getVolume());
        VoiceTrackRangeBean range = bean.getRange();
        if (range != null) {
            track.setRange(new VoiceTrack.Range(range.getBegin(), range.getDuration()));
        }
        return track;
    }

    /**
     * 播放器已准备好时，新轨道要自己读头信息才能从数据处开始读
     */
    private SimpleVoiceTrack addTrack(VoiceTrackBean bean) {
        if (player == null) {
            return null;
        }
        SimpleVoiceTrack track = createTrack(bean);
        // Tracks added after a failed prepare go to the player unprepared.
        if (prepared) {
            try {
                track.prepare();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "track " + bean.getPath() + " failed: " + e);
                // The failed track is closed and never added, so the player does not see it.
                closeTrack(track);
                return null;
            }
        }
        player.addTrack(track);
        return track;
    }

    private void removeTrack(SimpleVoiceTrack track) {
        // The player drops the track before its file is closed, so it no longer reads from it.
        if (player != null) {
            player.removeTrack(track);
        }
        closeTrack(track);
    }

    /**
     * 文件没打开的轨道 release 会抛空指针，这里忽略
     */
    private void closeTrack(SimpleVoiceTrack track) {
        // Failures are only logged, so one bad track does not stop the rest of a teardown.
        try {
            track.release();
        } catch (RuntimeException e) {
            Log.e(TAG, "release track " + track.getId() + ": " + e);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is detached first, so the stopped player no longer reports to the
            // caller's listener.
            player.setPlayListener(null);
            if (prepared) {
                player.stop();
                player.release();
            } else {
                // 没准备好的播放器 release 不做事，轨道文件在这里关
                if (mainTrack != null) {
                    closeTrack(mainTrack);
                }
                if (musicTrack != null) {
                    closeTrack(musicTrack);
                }
                for (SimpleVoiceTrack track : effectTracks.values()) {
                    closeTrack(track);
                }
            }
        }
        // Clearing every field makes play, reset and getDuration inert until the next setSource.
        player = null;
        mainTrack = null;
        musicTrack = null;
        effectTracks.clear();
        prepared = false;
    }
}
