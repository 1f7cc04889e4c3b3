/*
 * Runs the audio engine end to end on PCM the test builds itself and checks the results sample by
 * sample. Each test makes its input with pcm or sine and runs it through the project's writer,
 * recorder, transform, mixer or native helpers. Lvm output is read back with read, which fills a
 * Header and collects Bodies until end of file. The recording and transform tests share checkTake:
 * Bodies numbered from 0, each FRAME long, stamped with the running play time, and the Header's
 * count and duration matching the last Body. Output samples are decoded with sample, the inverse
 * of pcm.
 */
package com.ixrorel.media;

import android.app.Application;
import android.media.AudioFormat;
import android.media.MediaFormat;

import com.ixrorel.app.AppTest;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.app.controller.AudioMixingPlayController;
import com.ixrorel.app.controller.RecordAudioController;
import com.ixrorel.app.media.factory.TransformFactory;
import com.ixrorel.media.impl.EncodeLvm;
import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;
import com.ixrorel.media.utils.PCMUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntUnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The media engine on PCM the test makes: the lvm writer, recording in takes, the transform to lvm, the mixer's rules
 * and the native level and merge. Android's AudioRecord, MediaExtractor, MediaCodec and AudioTrack are the host's
 * shadows; the shadow codecs pass samples through unchanged.
 */
public class MediaEngineTest extends AppTest {

    /** Bytes of one recorded chunk and of every lvm Body (about 23.2 ms of 44.1 kHz stereo). */
    private static final int FRAME = 4096;
    /**
     * 44100 frames * 2 channels * 2 bytes = 176400, so one FRAME plays 4096 * 1000 / 176400 = 23.2
     * ms, which the timestamps truncate to 23.
     */
    private static final long STEREO_BYTES_PER_SECOND = 44100 * 2 * 2;

    /**
     * Feeds three chunks straight into EncodeLvm and expects every offered size, volume and
     * timestamp back, with the Header's duration equal to the last timestamp, 23 * 3 = 69.
     */
    @Test
    public void lvmWriterHeaderAndBodiesReadBack() throws Exception {
        File file = File.createTempFile("writer", ".lvm");
        EncodeLvm encoder = new EncodeLvm(new Configure().setBufferSizeInBytes(FRAME));
        encoder.setOutput(file);
        encoder.start();
        // one buffer reused for every chunk, as PcmPicker does; the last chunk is short
        byte[] buffer = new byte[FRAME];
        // The last chunk is 1000 bytes, 500 samples, and its Body must read back as 1000 long, so
        // the length argument decides what is written, not the buffer's size.
        int[] sizes = {FRAME, FRAME, 1000};
        for (int i = 0; i < sizes.length; i++) {
            final int value = 1000 * (i + 1);
            // The shared buffer is overwritten before each offer; a writer that held on to the
            // array would show 3000 in every Body.
            System.arraycopy(pcm(FRAME / 2, s -> value), 0, buffer, 0, FRAME);
            // Volumes 60, 61, 62 and timestamps 23, 46, 69 differ per chunk, so each Body's fields
            // can be matched to its own offer.
            encoder.offer(buffer, sizes[i], 60f + i, 23L * (i + 1));
        }
        encoder.close();
        // The second close must not throw and must leave the file as the read below expects.
        encoder.close();

        Header header = new Header();
        List<Body> bodies = read(file, header);
        assertEquals(1, header.getVersion());
        assertEquals(44100, header.getSampleRateInHz());
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, header.getAudioChannel());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, header.getAudioFormat());
        assertEquals(FRAME, header.getPresetBufferSize());
        assertEquals(3, header.getBodySize());
        assertEquals(69, header.getDuration());
        assertEquals(3, bodies.size());
        for (int i = 0; i < bodies.size(); i++) {
            Body body = bodies.get(i);
            assertEquals(i, body.getNumber());
            assertEquals(23L * (i + 1), body.getTimestamp());
            assertEquals(60f + i, body.getVolume(), 0);
            assertEquals(sizes[i], body.getLength());
            // Checks the last sample within the Body's length, index 499 for the 1000-byte one, so
            // a truncated or shifted Body fails.
            assertEquals("body " + i + " keeps its own samples", 1000 * (i + 1), sample(body.getData(), sizes[i] / 2 - 1));
        }

        // a mono recording keeps the mono output mask, which the player hands to AudioTrack
        File mono = File.createTempFile("mono", ".lvm");
        EncodeLvm monoEncoder = new EncodeLvm(new Configure().setChannel(1).setBufferSizeInBytes(FRAME));
        monoEncoder.setOutput(mono);
        monoEncoder.start();
        // Closing with no offers must still leave a readable Header, with a body count of 0.
        monoEncoder.close();
        // The Header from the first file is reused, so the assertions below rely on readFrom
        // overwriting its fields.
        read(mono, header);
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, header.getAudioChannel());
        assertEquals(0, header.getBodySize());
    }

    /**
     * Records two takes through the controller against a fake microphone and expects the second
     * take's timestamps to start where the first ended.
     */
    @Test
    public void recordingTakesContinueFromTheTotalSoFar() throws Exception {
        // One second of 440 Hz at amplitude 10000 on both channels, 176400 bytes, replayed in a
        // loop by the source below.
        byte[] sine = sine(44100, 10000);
        // Every AudioRecord read comes from this source; position is kept between reads, so
        // consecutive chunks continue the wave.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5); // a microphone takes its time, so the 50 ms level timer ticks
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes instead of throwing.
                    return 0;
                }
                // 44100 frames hold exactly 440 periods, so wrapping at the end of the table keeps
                // the wave continuous.
                for (int i = 0; i < size; i++, position = (position + 1) % sine.length) {
                    buffer[offset + i] = sine[position];
                }
                return size;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        RecordAudioController recorder = new RecordAudioController(app);
        recorder.initDir(app);
        List<Float> levels = new ArrayList<>();
        // Takes end asynchronously, so the test counts them here and polls the count with
        // waitUntil.
        AtomicInteger ends = new AtomicInteger();
        recorder.setListener(new RecordAudioController.Listener() {
            public void onReceiveStart() {}
            public void onReceiveDuration(long duration) {}
            public void onReceiveVolume(float volume) { levels.add(volume); }
            public void onReceiveEnd() { ends.incrementAndGet(); }
            public void onFullTime() {}
        });

        // two takes, each ending when the maximum of the moment is passed (the controller keeps 450 ms back)
        recorder.setMaxDuration(1450);
        // There is no stop call: each take must stop itself when the maximum duration is reached.
        recorder.start();
        waitUntil(() -> ends.get() == 1);
        // Read before the second start, after which getLastRecord reports the second take.
        File firstLvm = recorder.getLastRecord().getLvm();
        // The limit counts from the start of the first take: 2450 less the 450 held back is 2000
        // ms in total.
        recorder.setMaxDuration(2450);
        recorder.start();
        waitUntil(() -> ends.get() == 2);

        Header header = new Header();
        List<Body> first = read(firstLvm, header);
        assertEquals(44, first.size()); // 44 chunks: 1021 ms is the first past 1000 ms
        // checkTake returns the take's last timestamp, which becomes the offset expected for the
        // second take.
        long end = checkTake(first, header, 0);
        assertEquals(1021, end);
        List<Body> second = read(recorder.getLastRecord().getLvm(), header);
        // 43 chunks: 1021 + 43 * 4096000 / 176400 = 1021 + 998 = 2019, while 42 chunks would only
        // reach 1021 + 975 = 1996.
        assertEquals(2019, checkTake(second, header, end));

        // the level is in dB: a sine of amplitude 10000 has an RMS of 7071, 77 dB
        assertTrue("levels heard", !levels.isEmpty());
        assertEquals(77, levels.get(levels.size() - 1), 1);
        // The volume stored in each Body is expected to be the same dB measure the listener
        // receives.
        assertEquals(77, second.get(0).getVolume(), 1);

        // the AAC take is ADTS: frames start with the sync word and their lengths cover the file
        byte[] aac = Files.readAllBytes(recorder.getLastRecord().getAac().toPath());
        int frames = 0;
        for (int at = 0; at < aac.length; frames++) {
            // 0xFFF1 is the ADTS sync word for MPEG-4 without CRC, so every frame starts with a
            // 7-byte header.
            assertEquals("sync at " + at, 0xFFF1, (aac[at] & 0xFF) << 8 | aac[at + 1] & 0xFF);
            // The 13-bit frame length, made of the low 2 bits of byte 3, all of byte 4 and the top
            // 3 bits of byte 5, includes the header, so adding it lands on the next frame.
            at += (aac[at + 3] & 0x03) << 11 | (aac[at + 4] & 0xFF) << 3 | (aac[at + 5] & 0xFF) >> 5;
            // The loop ends exactly at aac.length only when the frame lengths tile the file with
            // no gap or overrun.
            assertTrue(at <= aac.length);
        }
        assertTrue(frames > 1);
    }

    /** Checks one take's Bodies: numbered in order, timestamps from the offset on, the Header agreeing. */
    private static long checkTake(List<Body> bodies, Header header, long offset) {
        assertEquals(bodies.size(), header.getBodySize());
        for (int n = 0; n < bodies.size(); n++) {
            assertEquals(n, bodies.get(n).getNumber());
            // Body n ends (n + 1) * 4096 * 1000 / 176400 ms after the offset, truncated: n = 0
            // gives 23 and n = 43 gives 1021.
            assertEquals(offset + (n + 1) * FRAME * 1000L / STEREO_BYTES_PER_SECOND, bodies.get(n).getTimestamp());
            assertEquals(FRAME, bodies.get(n).getLength());
        }
        long last = bodies.get(bodies.size() - 1).getTimestamp();
        // The duration is the last Body's timestamp, not a sum of the rounded per-Body times.
        assertEquals(last, header.getDuration());
        return last;
    }

    @Test
    public void transformMakesStereo44100LvmInOrder() throws Exception {
        // one second of 22.05 kHz mono, a ramp, saved where a download would put it
        File input = File.createTempFile("music", ".aac");
        // The ramp rises by 10 per sample up to 19990 and then restarts, so every value fits a
        // short.
        byte[] mono = pcm(22050, i -> 10 * (i % 2000));
        Files.write(input.toPath(), mono);
        // The raw PCM is registered as this path's track data, so the file's bytes are never
        // parsed as AAC.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), mono);
        File output = File.createTempFile("music", ".lvm");

        // 3528 bytes is 20 ms of 44.1 kHz stereo, yet checkTake below expects 4096-byte Bodies,
        // not 3528-byte ones.
        Transform transform = TransformFactory.aac2lvm(new Configure().setBufferSizeInBytes(3528));
        transform.setInputFile(input);
        transform.setOutputFile(output);
        // The reads right after this assume the whole file is written by the time start returns.
        transform.start();

        Header header = new Header();
        List<Body> bodies = read(output, header);
        assertEquals(44100, header.getSampleRateInHz());
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, header.getAudioChannel());
        assertEquals(44, bodies.size()); // 44099 stereo frames, the last Body filled up with silence
        // 43 full Bodies hold 44032 frames; the remaining 67 go into a 44th padded with silence,
        // so the timestamps end at 1021 like the first recorded take.
        checkTake(bodies, header, 0);
        assertEquals(1021, header.getDuration());
        // output frame j is the input at j / 2 on both channels: 5 * j on the ramp
        for (int j = 0; j < 3 * FRAME / 4; j++) {
            byte[] data = bodies.get(j / (FRAME / 4)).getData();
            int frame = j % (FRAME / 4);
            // For odd j the position falls between two input samples and 5 * j is their midpoint,
            // so linear interpolation is expected, not repetition: j = 3 gives (10 + 20) / 2 = 15.
            assertEquals("left " + j, 5 * j, sample(data, 2 * frame));
            assertEquals("right " + j, 5 * j, sample(data, 2 * frame + 1));
        }
    }

    /**
     * Mixes two lvm tracks through the player and checks every sample AudioTrack receives.
     */
    @Test
    public void mixerScalesVolumesClipsSumsAndDropsFramesOfOtherLengths() throws Exception {
        File voice = lvm(new int[]{1000, 32000, -32000, 5000, 1000}, FRAME, FRAME, FRAME, FRAME, FRAME);
        // Every frame's mix is distinct: had the short fourth pair been played, 0.75 * 5000 + 0.5
        // * 7000 = 7250 would appear.
        File music = lvm(new int[]{2000, 32000, -32000, 7000, 4000}, FRAME, FRAME, FRAME, FRAME / 2, FRAME);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // Every buffer handed to AudioTrack is captured; the lock is there because writes may come
        // from the playback thread while the test reads after completion.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        CountDownLatch done = new CountDownLatch(1);

        PublishBean bean = new PublishBean("mix");
        bean.setMainVoiceTrack(new VoiceTrackBean("voice", voice.getPath(), 1f));
        AudioMixingPlayController player = new AudioMixingPlayController();
        player.setPlayListener(new AudioPlayer.PlayListener() {
            public void onPlayProgressChanged(long position) {}
            public void onPlayCompletion() { done.countDown(); }
            public void onPlayStatusChanged(AudioPlayer.Status status) {}
        });
        player.setSource(bean);
        player.setMusic("music", music, 0F);
        // The expected values use 0.75 and 0.5, so these calls override the 1f given in the
        // VoiceTrackBean and apply from the first frame.
        player.changeMainVolume(0.75f);
        player.changeMusicVolume(0.5f);
        player.play();
        // Completion is the only signal that all frames are written; the 10-second bound keeps a
        // stalled player from hanging the run.
        assertTrue("playback completes", done.await(10, TimeUnit.SECONDS));
        player.release();

        // 0.75 * 1000 + 0.5 * 2000; 24000 + 16000 and its negative clip; the 2048-byte music frame drops frame 4
        int[] expected = {1750, Short.MAX_VALUE, Short.MIN_VALUE, 2750};
        byte[] out;
        synchronized (heard) {
            out = heard.toByteArray();
        }
        // Exactly four FRAMEs come out: no padding and nothing for the dropped pair.
        assertEquals(expected.length * FRAME, out.length);
        for (int i = 0; i < out.length / 2; i++) {
            // A FRAME holds 2048 samples, so i / 2048 picks each sample's frame.
            assertEquals("sample " + i, expected[i / (FRAME / 2)], sample(out, i));
        }
    }

    @Test
    public void nativeLevelAndMerge() {
        // All-zero samples must report 0 dB, not the negative infinity that 20 * log10(0) would
        // give.
        assertEquals(0f, PCMUtil.getPcmDB(new byte[FRAME], FRAME), 0);
        // a full-scale sine: RMS 23170, 87.3 dB
        assertEquals(87.3, PCMUtil.getPcmDB(sine(1024, Short.MAX_VALUE), FRAME), 0.3);

        int[] a = {30000, -30000, 100, 5};
        int[] b = {10000, -10000, 200};
        // The tracks differ in length, 8 and 6 bytes: the result takes the longer one, and its
        // fourth sample, 5, passes through alone.
        byte[] merged = PCMUtil.mergeTrack(pcm(4, i -> a[i]), 8, pcm(3, i -> b[i]), 6);
        assertEquals(8, merged.length);
        // Sums are clipped to 16 bits, so 30000 + 10000 becomes 32767 and -40000 becomes -32768,
        // while 100 + 200 = 300 is plain addition with no scaling.
        int[] expected = {Short.MAX_VALUE, Short.MIN_VALUE, 300, 5};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("sample " + i, expected[i], sample(merged, i));
        }
    }

    /** An lvm written by the project's writer: Body i holds value[i] in every sample, at the recording's timestamps. */
    private static File lvm(int[] values, int... lengths) throws Exception {
        File file = File.createTempFile("track", ".lvm");
        EncodeLvm encoder = new EncodeLvm(new Configure().setBufferSizeInBytes(FRAME));
        encoder.setOutput(file);
        encoder.start();
        for (int i = 0; i < values.length; i++) {
            final int value = values[i];
            // Volume 0 and timestamps from the same formula checkTake expects, so these files look
            // like recorded takes.
            encoder.offer(pcm(lengths[i] / 2, s -> value), lengths[i], 0f, (i + 1) * FRAME * 1000L / STEREO_BYTES_PER_SECOND);
        }
        encoder.close();
        return file;
    }

    /** Reads an lvm with the project's readers: the Header into the given one, then Bodies until the end. */
    private static List<Body> read(File file, Header header) throws IOException {
        List<Body> bodies = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            header.readFrom(in);
            // The Header's body count does not bound the loop, so checkTake can compare it with
            // what the file really holds.
            while (true) {
                Body body = new Body();
                try {
                    body.readFrom(in);
                } catch (EOFException e) {
                    return bodies;
                }
                bodies.add(body);
            }
        }
    }

    /** 16-bit little-endian PCM: sample i is value(i). */
    private static byte[] pcm(int samples, IntUnaryOperator value) {
        byte[] bytes = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int v = value.applyAsInt(i);
            // Low byte first, then high; a value outside the short range keeps only its low 16
            // bits.
            bytes[2 * i] = (byte) v;
            bytes[2 * i + 1] = (byte) (v >> 8);
        }
        return bytes;
    }

    /** Stereo 440 Hz sine at 44.1 kHz, the same on both channels. */
    private static byte[] sine(int frames, double amplitude) {
        // i / 2 is the frame index, so samples 2k and 2k + 1, left and right, share one value.
        return pcm(frames * 2, i -> (int) Math.round(amplitude * Math.sin((i / 2) * 2 * Math.PI * 440 / 44100)));
    }

    private static int sample(byte[] pcm, int index) {
        // The low byte is masked to 0..255 and the high byte stays signed, so bytes 0x30, 0xF8
        // give -2048 + 48 = -2000.
        return (short) ((pcm[2 * index] & 0xFF) | pcm[2 * index + 1] << 8);
    }
}
