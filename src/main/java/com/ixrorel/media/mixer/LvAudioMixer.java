/*
 * Mixes one main track with any number of extra tracks into one 16-bit little-endian PCM buffer
 * per call. The main track drives timing: nextBody reads it at the requested timestamp, then asks
 * each extra track for a frame at the main frame's timestamp, and mixing is finished once the main
 * track has no more data. The main track must be set before prepare, reset, isFinish or release,
 * since only nextBody checks it for null.
 */
package com.ixrorel.media.mixer;

import com.ixrorel.basic.log.Log;
import com.ixrorel.media.AudioMixer;
import com.ixrorel.media.VoiceTrack;
import com.ixrorel.media.lvm.Body;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频混合器，声音是有叠加性的，可以叠加
 */
public class LvAudioMixer implements AudioMixer {

    private VoiceTrack mainTracks;
    private List<VoiceTrack> tracks;

    public LvAudioMixer() {
        tracks = new ArrayList<>();
    }

    @Override
    public void setMainTrack(VoiceTrack track) {
        mainTracks = track;
    }

    @Override
    public void addTrack(VoiceTrack track) {
        // 检查重复
        if (mainTracks == track)
            return;
        for (VoiceTrack track1 : tracks) {
            if (track1 == track)
                return;
        }
        tracks.add(track);
    }

    @Override
    public void removeTrack(VoiceTrack track) {
        tracks.remove(track);
    }

    @Override
    public void prepare() throws IOException {
        mainTracks.prepare();
        for (VoiceTrack track : tracks) {
            track.prepare();
        }
    }

    @Override
    public void reset() {
        mainTracks.reset();
        for (VoiceTrack track : tracks) {
            track.reset();
        }
    }

    @Override
    public boolean isFinish() {
        return !mainTracks.haveNext();
    }

    @Override
    public byte[] nextBody(long timestamp) {
        if (null == mainTracks)
            return null;
        Body mainTracksBody = mainTracks.nextBody(timestamp);
        // A null main frame ends this call with null; with no extra tracks the main frame's bytes
        // are returned without any conversion.
        if (null == mainTracksBody)
            return null;
        if (tracks.size() == 0) {
            return mainTracksBody.getData();
        }
        // Slot 0 holds the main frame and size counts filled slots; finished tracks and tracks
        // that return null are skipped, so only the first size entries are valid.
        byte[][] bytes = new byte[tracks.size() + 1][];
        int size = 1;
        bytes[0] = mainTracksBody.getData();
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).haveNext())
                continue;
            // Extra tracks are asked for the main frame's own timestamp rather than the requested
            // one, so they follow the main track's position.
            Body body = tracks.get(i).nextBody(mainTracksBody.getTimestamp());
            if (null != body) {
                bytes[size] = body.getData();
                size++;
            }
        }
        return mixRawAudioBytes(bytes, size);
    }

    @Override
    public void release() {
        mainTracks.release();
        for (VoiceTrack track : tracks) {
            track.release();
        }
        tracks.clear();
    }


    /**
     * Sums the first size buffers sample by sample and writes the result back into buffer 0, the
     * array returned by the main track's frame. All buffers must have the same length or null is
     * returned. Bytes are read as little-endian signed 16-bit samples: bytes 0x10, 0x02 give
     * 0x0210 = 528.
     */
    private byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes, int size) {
        if (bMulRoadAudioes == null || size == 0) {
            return null;
        }

        byte[] realMixAudio = bMulRoadAudioes[0];

        if (size == 1) {
            return realMixAudio;
        }

        for (int rw = 0; rw < size; ++rw) {
            if (bMulRoadAudioes[rw].length != realMixAudio.length) {
                Log.e("app", "column of the road of audio + " + rw + " is diffrent.");
                return null;
            }
        }

        // Integer division drops an odd trailing byte from the sample count, and that byte is left
        // unchanged in the output.
        short[][] sMulRoadAudioes = new short[size][realMixAudio.length / 2];

        for (int rw = 0; rw < size; ++rw) {
            for (int cl = 0; cl < sMulRoadAudioes[rw].length; ++cl) {
                sMulRoadAudioes[rw][cl] = (short) ((bMulRoadAudioes[rw][cl * 2] & 0xff)
                        | (bMulRoadAudioes[rw][cl * 2 + 1] & 0xff) << 8);
            }
        }

        short[] sMixAudio = new short[sMulRoadAudioes[0].length];
        int mixVal;
        for (int sc = 0; sc < sMixAudio.length; ++sc) {
            mixVal = 0;
            for (int sw = 0; sw < size; ++sw) {
                mixVal += sMulRoadAudioes[sw][sc];
            }
            // The sum is clipped to the 16-bit range, so loud overlaps saturate instead of
            // wrapping around: 30000 + 10000 gives 32767.
            sMixAudio[sc] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixVal));
        }

        // Each mixed sample is split back into low byte then high byte, matching the little-endian
        // read above.
        for (int sl = 0; sl < sMixAudio.length; ++sl) {
            realMixAudio[sl * 2] = (byte) (sMixAudio[sl] & 0x00FF);
            realMixAudio[sl * 2 + 1] = (byte) ((sMixAudio[sl] & 0xFF00) >> 8);
        }

        return realMixAudio;
    }
}
