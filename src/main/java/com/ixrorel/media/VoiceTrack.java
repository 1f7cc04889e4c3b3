/*
 * Contract for one input track of a mix. A source file is set, prepare returns its Header, then
 * Body chunks are pulled by presentation time through nextBody while haveNext holds. Each track
 * also carries a volume between 0 and 1, a Range of begin and duration, and an id.
 */
package com.ixrorel.media;

import android.support.annotation.FloatRange;

import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;

import java.io.File;
import java.io.IOException;

public interface VoiceTrack {

    void setSource(File file) throws IOException;

    /**
     * 设置音量
     *
     * @param volume 音量
     */
    void setVolume(@FloatRange(from = 0, to = 1) float volume);

    Range getRange();

    void setRange(Range range);

    Header prepare() throws IOException;

    Body nextBody(long presentationTimeUs);

    boolean haveNext();

    void reset();

    String getId();

    void release();

    /**
     * 轨道范围
     */
    class Range {
        /**
         * 起始位置
         */
        int begin;
        /**
         * 轨道时长
         */
        int duration;

        /**
         * Values are stored unchecked. The fields are package-private, so code in this package can
         * also change them directly.
         */
        public Range(int begin, int duration) {
            this.begin = begin;
            this.duration = duration;
        }

        public int getBegin() {
            return begin;
        }

        public void setBegin(int begin) {
            this.begin = begin;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
