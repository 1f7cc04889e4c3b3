/*
 * Reads the frames of one track from a file holding a Header followed by Body records, using
 * random access so it can rewind. prepare reads the header and records where the frames begin;
 * reset seeks back there, and nextBody returns the next frame at or after a timestamp, limited to
 * an optional Range and scaled by volume. The same Body instance is refilled on every read, so a
 * returned frame stays valid only until the next call.
 */
package com.ixrorel.media.player;

import com.ixrorel.media.VoiceTrack;
import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;
import com.ixrorel.media.utils.PCMUtil;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 简单的轨道实现
 */
public class SimpleVoiceTrack implements VoiceTrack {

    private String id; // 轨道ID
    private RandomAccessFile inputStream;
    private Range range;
    /**
     * Timestamp of the last returned frame plus the range begin; reset sets it to 0.
     */
    private long playDuration;
    private long bodyStartPoint = 0; // 数据开始播放的偏移量
    private float volume = 1f;
    private Body body = new Body();
    private PCMUtil pcmUtil = new PCMUtil();
    private boolean haveNext = false;


    public SimpleVoiceTrack(String id) {
        this.id = id;
    }

    public SimpleVoiceTrack(String id, File file) {
        this.id = id;
        // An IOException from opening the file is printed and swallowed, leaving inputStream null.
        try {
            setSource(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSource(File file) throws IOException {
        inputStream = new RandomAccessFile(file, "r");
    }

    @Override
    public Header prepare() throws IOException {
        inputStream.seek(0);
        Header header = new Header();
        header.readFrom(inputStream);
        bodyStartPoint = inputStream.getFilePointer();
        haveNext = true;
        return header;
    }

    @Override
    public boolean haveNext() {
        return haveNext;
    }

    @Override
    public Body nextBody(long timestamp) {
        // Any read failure, including reaching the end of the file, marks the track finished and
        // returns null; a null from readBody without an exception leaves haveNext true.
        try {
            return readBody(timestamp);
        } catch (EOFException e) {
            // 读到文件末尾，轨道结束
        } catch (IOException e) {
            e.printStackTrace();
        }
        haveNext = false;
        return null;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Range getRange() {
        return range;
    }

    @Override
    public void reset() {
        try {
            inputStream.seek(bodyStartPoint);
            haveNext = true;
            playDuration = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void release() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取音频装饰主体
     *
     * @return 音频数据
     */
    private Body readBody(long timestamp) throws IOException {
        // Keeps reads from starting inside the header.
        if (inputStream.getFilePointer() < bodyStartPoint) {
            inputStream.seek(bodyStartPoint);
        }
        // 如果当前轨道播放的进度在所要读取的时间戳之后，就不进行读取，减少读取消耗
        if (timestamp < playDuration) {
            return null;
        }
        int startTime = 0;
        if (range != null) {
            // With range begin 1000 and duration 500, timestamps 1000 through 1500 inclusive are
            // read and all others return null.
            if (timestamp < range.getBegin() || timestamp > range.getBegin() + range.getDuration()) {
                return null;
            }
            // 减去开头跳过的时间
            startTime = range.getBegin();
        }
        body.readFrom(inputStream);
        // Skipping happens only while playDuration is 0, as after reset: frames are discarded
        // until the shifted timestamp reaches the request, so a request of 40 with begin 0 drops
        // every frame stamped below 40. Once playDuration is non-zero, each call reads exactly one
        // frame.
        while ((body.getTimestamp() + startTime < timestamp) && playDuration == 0) {
            body.readFrom(inputStream);
        }
        // Volume 1 leaves the bytes untouched; any other value replaces data with PCMUtil's
        // result, while length keeps the value read from the file.
        if (volume != 1) {
            body.setData(pcmUtil.changeVolume(
                    body.getData(),
                    body.getLength(),
                    volume));
        }
        // 标记更新播放的时长
        playDuration = body.getTimestamp() + startTime;
        return body;
    }
}
