/*
 * Works on 16-bit PCM buffers. Volume scaling is done here in Java, while level measurement and
 * mixing two tracks are native methods from the ixrorel-record library, which is loaded when the
 * class is first initialised.
 */
package com.ixrorel.media.utils;

import android.support.annotation.FloatRange;

public class PCMUtil {
    static {
        System.loadLibrary("ixrorel-record");
    }

    /**
     * Scales 16-bit little-endian samples by num; the result is clipped to -32768..32767 before
     * being cast to short.
     */
    public byte[] changeVolume(byte[] temp, int len, @FloatRange(from = 0, to = 100) float num) {
        byte[] pcm = new byte[len];
        for (int i = 0; i < len; i += 2) {
            short buf1 = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, getShort(temp, i) * num));
            pcm[i] = (byte) (buf1 & 0xff);
            pcm[i + 1] = (byte) ((buf1 >> 8) & 0xff);
        }
        return pcm;
    }

    /**
     * The low byte is masked to 0..255 and the sign-extended high byte supplies the upper bits.
     * For example, bytes 0x34, 0xFF give 0xFF34, which is -204.
     */
    private short getShort(byte[] temp, int i) {
        int a = temp[i] & 0xff;
        int b = temp[i + 1] << 8;
        return (short) (b | a);
    }

    public static native float getPcmDB(byte[] audio, int size);

    /**
     * 合并音轨
     */
    public static native byte[] mergeTrack(byte[] audio0, int len0, byte[] audio1, int len1);
}
