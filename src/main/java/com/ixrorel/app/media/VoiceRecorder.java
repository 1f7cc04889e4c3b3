/*
 * Records a short clip by attaching two listeners to a PCM capture source: an m4a encoder, and a
 * relay that passes start, progress and end to the caller's Listener on the main thread. start
 * either launches the permission request and returns false, or builds a new capture pipeline and
 * returns true once capture starts. The capture source is kept in recorder so that stop and
 * release can reach it. The end callback releases exactly the source that produced it.
 */
package com.ixrorel.app.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.ixrorel.app.activities.PermissionActivity;
import com.ixrorel.app.permission.PermissionCallback;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;
import com.ixrorel.media.impl.PcmPicker;

import java.io.File;
import java.io.IOException;

/**
 * 短语音录制（duang 声、语音评论）：44100 Hz 单声道 m4a。没有录音权限时先经 PermissionActivity 申请；
 * 到最长时长在采集线程里就停下；进度和结束都回到主线程。
 */
public class VoiceRecorder {

    private final Context context;
    /**
     * Compared with currentPosition from the capture callback, so it uses the same unit.
     */
    private final long maxDuration;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecorder recorder;

    public VoiceRecorder(Context context, long maxDuration, Listener listener) {
        this.context = context;
        this.maxDuration = maxDuration;
        this.listener = listener;
    }

    /**
     * 录到 file。没有录音权限时申请，授权后执行 onGranted（可为 null）。
     *
     * @return 是否已开始录音
     */
    public boolean start(File file, Runnable onGranted) {
        // Without permission nothing is recorded on this call; a later grant only runs onGranted,
        // so recording begins only if that callback calls start again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionActivity.start(context, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                }

                @Override
                public void onDenied(String permission) {
                    UIToast.show(context, "没有录音权限，不能录音");
                }

                @Override
                public void onNeverAskAgain(String permission) {
                    UIToast.show(context, "没有录音权限，不能录音");
                }
            });
            return false;
        }
        Configure configure = new Configure();
        configure.setSampleRateInHz(44100);
        configure.setChannel(1);
        configure.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        // The capture source and the encoder share this one Configure, so both use the same sample
        // rate, mono channel, 16-bit PCM and 4096-byte buffer.
        configure.setBufferSizeInBytes(4096);
        Recorder4m4a recorder4m4a = new Recorder4m4a(configure);
        AudioRecorder picker = new PcmPicker(configure);
        recorder = picker;
        // The encoder writes the file, and the relay added next feeds the UI.
        picker.addRecordingListener(recorder4m4a);
        picker.addRecordingListener(new AudioRecorder.RecordingListener() {
            @Override
            public void onReceiveStart() {
                handler.post(listener::onRecordStart);
            }

            @Override
            public void onReceiveData(long currentPosition, float volume, byte[] pcmData, int size) {
                // 在采集线程里就停下，录音不会超过最长时长
                if (currentPosition >= maxDuration) {
                    picker.stop();
                }
                // full is worked out again from the same position, so the UI gets true on the very
                // chunk that triggered the stop.
                handler.post(() -> listener.onRecordProgress(currentPosition, volume, currentPosition >= maxDuration));
            }

            @Override
            public void onReceiveEnd() {
                // 编码器在这之前已关闭文件；只释放这次的录音，其间已开始的下一次不受影响
                handler.post(() -> {
                    picker.release();
                    if (recorder == picker) {
                        recorder = null;
                    }
                    listener.onRecordEnd();
                });
            }
        });
        // Either call can throw IOException. The catch then releases the partly built pipeline and
        // reports failure by returning false.
        try {
            recorder4m4a.setOutput(file);
            picker.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            release();
            UIToast.show(context, "无法录音，请检查麦克风权限");
            return false;
        }
    }

    public void stop() {
        if (recorder != null) {
            // This only asks the source to stop; onRecordEnd arrives later through onReceiveEnd.
            recorder.stop();
        }
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // This also drops queued start, progress and end posts, so after release the Listener may
        // never get onRecordEnd.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 回调都在主线程
     */
    public interface Listener {

        void onRecordStart();

        /**
         * @param duration 已录时长（毫秒）
         * @param full     已到最长时长，录音已停下
         */
        void onRecordProgress(long duration, float volume, boolean full);

        /**
         * 录音结束，文件已写完
         */
        void onRecordEnd();
    }
}
