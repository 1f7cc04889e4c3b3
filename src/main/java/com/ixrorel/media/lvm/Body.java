/*
 * Holds one audio frame and moves it to and from a binary stream as a 20-byte prefix (timestamp,
 * number, volume, length) followed by length data bytes. readFrom and writeTo use the same field
 * order, so a frame written by one reads back with the other.
 */
package com.ixrorel.media.lvm;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 音频数据帧
 */
public class Body implements Lvm {

    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 当前数据帧编号
     */
    private int number;
    /**
     * 帧的增益倍率
     */
    private float volume;

    /**
     * 音频数据长度
     */
    private int length;

    /**
     * 音频数据
     */
    private byte[] data;

    public Body() {
    }

    public Body(long timestamp, int number, float volume, int length, byte[] data) {
        this.timestamp = timestamp;
        this.number = number;
        this.volume = volume;
        this.length = length;
        this.data = data;
    }


    @Override
    public void readFrom(DataInput input) throws IOException {
        // Fields are read in writeTo's order, and a fresh array of length bytes is allocated on
        // every call; readFully throws EOFException if the stream ends inside the frame.
        timestamp = input.readLong();
        number = input.readInt();
        volume = input.readFloat();
        length = input.readInt();
        data = new byte[length];
        input.readFully(data, 0, length);
    }

    @Override
    public void writeTo(DataOutput output) throws IOException {
        output.writeLong(timestamp);
        output.writeInt(number);
        output.writeFloat(volume);
        output.writeInt(length);
        // Writes exactly length bytes from data, so data must hold at least that many; a 3200-byte
        // frame takes 20 + 3200 = 3220 bytes of output.
        output.write(data, 0, length);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getNumber() {
        return number;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
