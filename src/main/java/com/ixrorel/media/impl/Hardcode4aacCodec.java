/*
 * Writes the shared encoder's AAC frames as a raw ADTS stream. openOutput opens a buffered file
 * stream, onEncoded writes each frame behind a 7-byte header carrying its length, and closeOutput
 * flushes and closes it. The format event is ignored because each header already holds the rate
 * and channel fields.
 */
package com.ixrorel.media.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * AAC 硬编码，输出 ADTS 流（每帧前加 7 字节头），多段录音可以直接按字节拼接。
 */
public class Hardcode4aacCodec extends MediaCodecAacEncoder {

    /**
     * ADTS 采样率序号表
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private OutputStream outputStream;
    /**
     * Reused frame buffer, grown only when a frame plus header exceeds its size.
     */
    private byte[] frame = new byte[0];

    @Override
    protected void openOutput() throws IOException {
        outputStream = new BufferedOutputStream(new FileOutputStream(output));
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
    }

    @Override
    protected void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException {
        int length = info.size + 7;
        if (frame.length < length) {
            frame = new byte[length];
        }
        writeAdtsHeader(frame, length);
        // Copies the payload after the header; the base class has already set position and limit
        // to the valid bytes.
        buffer.get(frame, 7, info.size);
        outputStream.write(frame, 0, length);
    }

    @Override
    protected void closeOutput() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    /**
     * ADTS 头：MPEG-4、无 CRC、AAC LC，frameLength 含头的 7 字节
     */
    private void writeAdtsHeader(byte[] packet, int frameLength) {
        int profile = 2; // AAC LC
        int frequencyIndex = 4; // 44100
        // Rates missing from the table keep the default index.
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRateInHz) {
                frequencyIndex = i;
                break;
            }
        }
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (frequencyIndex << 2) + (channelCount >> 2));
        // frameLength is spread over 13 bits across bytes 3 to 5, e.g. 371 gives 0 in byte 3's low
        // bits, 46 in byte 4 and (3 << 5) + 0x1F = 127 in byte 5.
        packet[3] = (byte) (((channelCount & 3) << 6) + (frameLength >> 11));
        packet[4] = (byte) ((frameLength & 0x7FF) >> 3);
        packet[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
