/*
 * Converts a compressed audio file into an lvm recording on the calling thread. start selects the
 * first audio track with MediaExtractor and runs decode, which feeds MediaCodec and passes every
 * decoded pcm block to convert. convert remaps channels, resamples and appends the result to a
 * fixed-size body that writeBody hands to an EncodeLvm. Formats, resampling state and the body
 * buffer are instance fields reset on each start, so one instance runs one conversion at a time.
 * The finally block releases the codec and extractor and closes the encoder even when decoding
 * fails.
 */
package com.ixrorel.media.impl;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ixrorel.media.Configure;
import com.ixrorel.media.Transform;
import com.ixrorel.media.utils.PCMUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * aac（或其他 MediaExtractor 能读的音频）硬解码转 lvm。
 * 解出的 pcm 换成配置的采样率和声道数（16 位），按固定长度分帧写入，在调用线程上同步完成。
 */
public class Hardcode4aac2lvmTransform implements Transform {

    /**
     * 每帧 pcm 字节数，与录音时 PcmPicker 每次读取的 4096 字节相同：混音要求各轨道帧长一致
     */
    private static final int BODY_SIZE = 4096;
    private static final long TIMEOUT_US = 10000;
    /**
     * 解码器连续没有进展的最多次数（每次 TIMEOUT_US），防止坏数据让转码卡死
     */
    private static final int MAX_IDLE_TRIES = 500;

    private Configure configure;
    private File input;
    private File output;

    // 输出格式
    private int outRate;
    private int outChannels;
    /**
     * Bytes of 16-bit output pcm per second, used to turn written bytes into millisecond
     * timestamps.
     */
    private long bytesPerSecond;

    // 输入格式
    private int inRate;
    private int inChannels;

    // 重采样状态：上一块最后一帧，及下一个输出帧在输入帧上的位置（以上一帧为 0）
    private short[] previous;
    /**
     * Advances by inRate / outRate per output frame; its fractional remainder carries into the
     * next block.
     */
    private double position;

    // 分帧状态
    private EncodeLvm encodeLvm;
    private byte[] body;
    private int bodyLength;
    private long writtenBytes;

    @Override
    public void setConfigure(Configure config) {
        this.configure = config;
    }

    @Override
    public void setInputFile(File input) throws IOException {
        if (input == null || !input.isFile()) {
            throw new FileNotFoundException(String.valueOf(input));
        }
        this.input = input;
    }

    @Override
    public void setOutputFile(File output) throws IOException {
        if (output == null) {
            throw new IOException("output == null");
        }
        this.output = output;
    }

    @Override
    public void start() throws Exception {
        if (configure == null || input == null || output == null) {
            throw new IllegalStateException("configure, input and output must be set");
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(input.getAbsolutePath());
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is used; later audio tracks
            // are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track in " + input);
            }
            // Container values only; decode replaces them when the decoder reports its actual
            // output format.
            inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            outRate = configure.getSampleRateInHz();
            outChannels = configure.getChannel();
            // getChannel is used as a channel count here, e.g. 44100 Hz stereo gives 44100 * 2 * 2
            // = 176400 bytes per second.
            bytesPerSecond = (long) outRate * outChannels * 2;
            // Cleared so a reused instance does not interpolate from the last frame of the
            // previous file.
            previous = null;
            position = 0;

            encodeLvm = new EncodeLvm(configure);
            encodeLvm.setOutput(output);
            encodeLvm.start();
            body = new byte[BODY_SIZE];
            bodyLength = 0;
            writtenBytes = 0;

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            decode(extractor, decoder);
            // Pads and writes the final partial body; without it up to 4095 trailing bytes of
            // audio would be lost.
            flushBody();
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                decoder.release();
            }
            extractor.release();
            // Closing here patches the lvm header with frame count and duration even after an
            // exception, so whatever was converted remains a readable file.
            if (encodeLvm != null) {
                encodeLvm.close();
                encodeLvm = null;
            }
        }
    }

    /**
     * Each pass queues at most one compressed sample and takes at most one output buffer, so input
     * and output advance together; it returns only on the end-of-stream output buffer or by
     * throwing.
     */
    private void decode(MediaExtractor extractor, MediaCodec decoder) throws Exception {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        // Copy buffer, grown only when a decoded buffer is larger than any before.
        byte[] pcm = new byte[0];
        int idle = 0;
        while (true) {
            boolean progress = false;
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(index);
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means the track is exhausted, which the decoder learns
                    // through an empty end-of-stream buffer.
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // getSampleTime returns -1 when no sample is available, so it is clamped;
                        // output timestamps come from byte counts, not from these values.
                        decoder.queueInputBuffer(index, 0, size, Math.max(0, extractor.getSampleTime()), 0);
                        extractor.advance();
                    }
                    progress = true;
                }
            }
            int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // The decoder may report a rate or channel count that differs from the container;
            // convert reads these fields, so later blocks use the new values.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = decoder.getOutputFormat();
                if (outputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    inRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (outputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    inChannels = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                progress = true;
            } else if (index >= 0) {
                ByteBuffer buffer = decoder.getOutputBuffer(index);
                if (info.size > 0 && buffer != null) {
                    if (pcm.length < info.size) {
                        pcm = new byte[info.size];
                    }
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    buffer.get(pcm, 0, info.size);
                    convert(pcm, info.size);
                }
                decoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
                progress = true;
            }
            // Queued input, a format change or an output buffer each count as progress; with up to
            // 10 ms waited per dequeue, 500 idle passes allow several seconds with no progress
            // before failing.
            idle = progress ? 0 : idle + 1;
            if (idle > MAX_IDLE_TRIES) {
                throw new IOException("decoder stalled");
            }
        }
    }

    /**
     * 16 位小端 pcm 转为输出的声道数和采样率（线性插值），结果送去分帧
     */
    private void convert(byte[] pcm, int size) throws Exception {
        // Keeps a zero channel count from dividing by zero below.
        int channels = Math.max(1, inChannels);
        // Trailing bytes that do not form a whole frame are dropped, e.g. 4097 bytes of stereo
        // gives 1024 frames.
        int frames = size / (2 * channels);
        if (frames == 0) {
            return;
        }
        if (inRate == outRate && channels == outChannels) {
            appendBytes(pcm, frames * 2 * channels);
            return;
        }
        short[][] input = new short[frames][];
        for (int i = 0; i < frames; i++) {
            input[i] = mapChannels(pcm, i * 2 * channels, channels);
        }
        int start = 0;
        // With no earlier block, input[0] serves as frame 0, so interpolation starts from it and
        // it is not used twice.
        if (previous == null) {
            previous = input[0];
            start = 1;
        }
        // 第 0 帧是上一块的最后一帧，第 k 帧是本块的 input[start + k - 1]
        int count = frames - start;
        // Input frames per output frame, e.g. 48000 to 44100 gives about 1.088, so 1024 input
        // frames yield about 941 output frames.
        double step = (double) inRate / outRate;
        byte[] out = new byte[2 * outChannels];
        // Positions below count are interpolated now; subtracting count afterwards re-bases the
        // remainder on this block's last frame, which becomes previous.
        while (position < count) {
            int i = (int) position;
            double fraction = position - i;
            short[] a = i == 0 ? previous : input[start + i - 1];
            short[] b = input[start + i];
            for (int c = 0; c < outChannels; c++) {
                // Linear interpolation stays between the two 16-bit samples, e.g. a = 100, b =
                // 200, fraction 0.25 gives 125, so no clipping is needed.
                int value = (int) Math.round(a[c] + (b[c] - a[c]) * fraction);
                out[2 * c] = (byte) (value & 0xff);
                out[2 * c + 1] = (byte) ((value >> 8) & 0xff);
            }
            appendBytes(out, out.length);
            position += step;
        }
        position -= count;
        previous = input[frames - 1];
    }

    /**
     * 取一帧并换成输出声道数：单声道复制到各声道，多声道转单声道取前两声道平均，多于两声道只取前面的
     */
    private short[] mapChannels(byte[] pcm, int offset, int channels) {
        // Returns exactly outChannels samples so convert can read a[c] and b[c] for every output
        // channel.
        short[] frame = new short[outChannels];
        for (int c = 0; c < outChannels; c++) {
            int source;
            if (outChannels == 1 && channels >= 2) {
                // The sum is formed in int, so two loud samples cannot overflow before halving,
                // e.g. 30000 and 20000 give 25000.
                source = (sample(pcm, offset) + sample(pcm, offset + 2)) / 2;
            } else {
                source = sample(pcm, offset + 2 * Math.min(c, channels - 1));
            }
            frame[c] = (short) source;
        }
        return frame;
    }

    private static int sample(byte[] pcm, int offset) {
        // The low byte is masked to stay unsigned and the shifted high byte keeps its sign, e.g.
        // bytes 0x00 0x80 give -32768.
        return (short) ((pcm[offset] & 0xff) | (pcm[offset + 1] << 8));
    }

    /**
     * Fills the current body, writes it the moment it is exactly full and continues in the emptied
     * buffer, so every body written is BODY_SIZE long.
     */
    private void appendBytes(byte[] data, int length) throws Exception {
        int offset = 0;
        while (offset < length) {
            int n = Math.min(BODY_SIZE - bodyLength, length - offset);
            System.arraycopy(data, offset, body, bodyLength, n);
            bodyLength += n;
            offset += n;
            if (bodyLength == BODY_SIZE) {
                writeBody();
            }
        }
    }

    /**
     * 最后不满一帧的用静音补齐，保证每帧等长
     */
    private void flushBody() throws Exception {
        // Nothing is written when the audio ended exactly on a body boundary.
        if (bodyLength > 0) {
            for (int i = bodyLength; i < BODY_SIZE; i++) {
                body[i] = 0;
            }
            bodyLength = BODY_SIZE;
            writeBody();
        }
    }

    /**
     * 时间戳与录音相同：本帧结束时的位置（毫秒）
     */
    private void writeBody() throws Exception {
        writtenBytes += bodyLength;
        // The first 4096-byte body at 176400 bytes per second gets 4096000 / 176400 = 23 ms.
        long timestamp = writtenBytes * 1000 / bytesPerSecond;
        // The volume is measured after padding, so a padded last body includes its silence.
        encodeLvm.offer(body, bodyLength, PCMUtil.getPcmDB(body, bodyLength), timestamp);
        bodyLength = 0;
    }
}
