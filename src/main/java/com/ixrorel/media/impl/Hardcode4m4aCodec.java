/*
 * Passes the shared encoder's AAC frames into a MediaMuxer that writes an MPEG-4 file. The muxer
 * can only add its track and start once the encoder reports its output format, so
 * onOutputFormatChanged must come before any onEncoded, which throws otherwise.
 */
package com.ixrorel.media.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC 硬编码，经 MediaMuxer 封装成 m4a。
 */
public class Hardcode4m4aCodec extends MediaCodecAacEncoder {

    private MediaMuxer muxer;
    private int trackIndex = -1;
    private boolean muxerStarted;

    @Override
    protected void openOutput() throws IOException {
        muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Reset so the same instance can encode another file.
        trackIndex = -1;
        muxerStarted = false;
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) throws IOException {
        if (muxerStarted) {
            throw new IOException("output format changed twice");
        }
        trackIndex = muxer.addTrack(format);
        muxer.start();
        muxerStarted = true;
    }

    @Override
    protected void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException {
        if (!muxerStarted) {
            throw new IOException("muxer not started");
        }
        muxer.writeSampleData(trackIndex, buffer, info);
    }

    @Override
    protected void closeOutput() {
        if (muxer == null) {
            return;
        }
        try {
            // stop applies only to a started muxer; release runs either way to free the file.
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        muxer.release();
        muxer = null;
        muxerStarted = false;
    }
}
