/*
 * Reads an lvm file into waveform points, one per 50 ms of timestamp. It parses the Header and
 * rejects any version other than 1. It then reads Body frames until end of file, feeding each
 * frame's volume into a VolumeCalculator and emitting the smoothed value whenever the timestamp
 * passes the next 50 ms mark.
 */
package com.ixrorel.app.tool;

import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * describe : 波形点绘制工具
 */
public class WavePointTool {

    public List<Float> getLvmVolume(String path) throws IOException {
        return getLvmVolume(new File(path));
    }

    public List<Float> getLvmVolume(File inputFile) throws IOException {
        DataInputStream lvmDataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)));

        // 解析头
        Header lvmHeader = new Header();
        lvmHeader.readFrom(lvmDataInputStream);
        // An unsupported version closes the stream before throwing, so the caller gets an
        // IOException and no list.
        if (lvmHeader.getVersion() != 1) {
            try {
                lvmDataInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new IOException("读取PCM失败，lvm格式文件版本不支持");
        }
        List<Float> volumeData = new LinkedList<>();
        boolean isFirst = true;
        // Holds the next timestamp mark in ms that a frame must exceed before a point is emitted.
        int lastVolume = 50;

        VolumeCalculator volumeCalculator = new VolumeCalculator();

        while (true) {
            try {

                Body lvmBody = new Body();
                lvmBody.readFrom(lvmDataInputStream);

                // 记录音量
                volumeCalculator.add(lvmBody.getVolume());

                if (isFirst) {
                    // 首帧之前的时长按每50毫秒补一个静音点
                    int frameCount = (int) (lvmBody.getTimestamp() / 50);
                    if (frameCount > 0) {
                        for (int i = 0; i < frameCount; i++) {
                            volumeData.add(0F);
                        }
                        // Example: a first timestamp of 120 gives two zero points and sets the
                        // next mark to 150. The first frame's volume stays in the calculator and
                        // feeds the following point.
                        lastVolume = 50 + frameCount * 50;
                    }

                    isFirst = false;
                    continue;
                }
                if (lvmBody.getTimestamp() > lastVolume) {
                    volumeData.add(volumeCalculator.getVolume());
                    lastVolume += 50;
                }

            } catch (EOFException seofe) {
                lvmDataInputStream.close();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                lvmDataInputStream.close();
                break;
            }
        }

        return volumeData;
    }
}
