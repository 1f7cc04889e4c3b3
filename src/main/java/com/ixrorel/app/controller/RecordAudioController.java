/*
 * Records audio as a list of segments and joins them on demand. Each start makes a PcmPicker whose
 * data feeds Recorder4lvm and Recorder4aac, writing a new .lvm and .aac pair into the folder made
 * by initDir. Each new recorder is seeded with the running total. stop stores that total in the
 * last segment, so deleteLastData can roll back to the previous one, and recording stops itself
 * once a reported duration passes the limit. compose merges the .lvm files with renumbered bodies,
 * and getAAC merges the .aac files. start relies on initDir for its folder and on setMaxDuration
 * for its limit.
 */
package com.ixrorel.app.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.ixrorel.app.bean.record.RecordCacheBean;
import com.ixrorel.app.error.PointException;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.media.Recorder4aac;
import com.ixrorel.app.media.Recorder4lvm;
import com.ixrorel.app.tool.VolumeCalculator;
import com.ixrorel.basic.log.Log;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;
import com.ixrorel.media.impl.PcmPicker;
import com.ixrorel.media.lvm.Body;
import com.ixrorel.media.lvm.Header;
import com.ixrorel.media.utils.HeadsetUtils;
import com.ixrorel.media.utils.MergeAAC;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordAudioController {

    private boolean isRecording;
    private Configure config;
    private AudioRecorder audioRecorder;
    private List<RecordCacheBean> cacheBeans;
    private Context context;
    /**
     * Stored 450 below the requested value; for example, setMaxDuration(60000) keeps 59550. Left
     * at 0, startRecord returns at once, because a total of 0 is not below it.
     */
    private long maxDuration;//最大录音时长
    private Disposable volumeDisposable;
    private Listener listener;
    /**
     * Latest duration reported by the recorder. Each new segment's recorder is seeded with it, and
     * it is rolled back when a segment is deleted.
     */
    private long totalDuration;
    private VolumeCalculator volumeCalculator;
    private AudioManager mAudioManager;
    private File lvmDir;
    /**
     * Non-null only while waiting for Bluetooth SCO to connect.
     */
    private BroadcastReceiver scoReceiver;

    public RecordAudioController(Context context) {
        cacheBeans = new ArrayList<>();
        this.context = context;
        config = new Configure();
        // 44.1 kHz stereo 16-bit PCM, read in 4096-byte buffers.
        config.setSampleRateInHz(44100);
        config.setChannel(2);
        config.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        config.setBufferSizeInBytes(4096);
        volumeCalculator = new VolumeCalculator();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isBluetoothScoOn()) {
            Log.i(TAG, "isBluetoothScoOn");
        }
        if (mAudioManager.isMicrophoneMute()) {
            Log.i(TAG, "麦克风静音");
        }
    }

    /**
     * 基于时间创建子目录
     */
    public void initDir(Context context) throws PointException {
        File root = FileDirUtil.workspaceDIr(context);
        // The slash makes a day folder with a time subfolder; hh is the 12-hour hour field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd/hh-mm-ss", Locale.CHINA);
        lvmDir = new File(root, simpleDateFormat.format(new Date()));
        // A plain file already at this path is deleted, and an existing folder is reused.
        if (lvmDir.exists() && !lvmDir.isDirectory()
                && !lvmDir.delete()) {
            throw new PointException("删除存在文件夹出错，不能录音");
        }
        if (!lvmDir.exists() && !lvmDir.mkdirs()) {
            throw new PointException("创建录音锁片文件夹失败，不能录音");
        }
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration - 450;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private static final String TAG = "RecordAudioController";

    public void start() {
        isRecording = true;
        HeadsetUtils headsetUtils = new HeadsetUtils();
        // With usable Bluetooth, recording waits until the SCO link reports connected. Otherwise a
        // wired headset uses the default source, and without one the locally configured source is
        // used.
        if (headsetUtils.haveBluetooth(mAudioManager) && headsetUtils.canUserBluetooth()) {
            context.registerReceiver(scoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                        mAudioManager.setBluetoothScoOn(true);
                        // Unregistering itself and clearing the field makes the receiver act once
                        // and keeps stop from unregistering it again.
                        context.unregisterReceiver(this);
                        scoReceiver = null;
                        startRecord();
                    }
                }
            }, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            mAudioManager.startBluetoothSco();
            return;
        } else if (headsetUtils.haveWired(mAudioManager)) {
            config.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        } else {
            if (CurrentData.getLocalConfig().getAudioSource() != MediaRecorder.AudioSource.DEFAULT) {
                config.setAudioSource(CurrentData.getLocalConfig().getAudioSource());
            } else {
                config.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            }
        }
        startRecord();

    }

    public void stop() {
        isRecording = false;
        // Stopping while still waiting for SCO removes the receiver, so that recording never
        // starts.
        if (scoReceiver != null) {
            context.unregisterReceiver(scoReceiver);
            scoReceiver = null;
        }
        //保存结束时总时长
        if (!cacheBeans.isEmpty()) {
            // Saves the running total on the last segment, which deleteLastData uses to roll back.
            cacheBeans.get(cacheBeans.size() - 1).setTotalDuration(totalDuration);
        }
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        if (volumeDisposable != null) {
            volumeDisposable.dispose();
        }
        if (mAudioManager.isBluetoothScoOn()) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    public void release() {
        context = null;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean canRecord() {
        return totalDuration < maxDuration;
    }

    public int getCacheSize() {
        return cacheBeans.size();
    }

    public File getCacheDir() {
        return lvmDir;
    }

    /**
     * Drops the last segment and restores the total stored on the new last one; for example,
     * totals 3000 and 7000 leave 3000. The segment's files are not deleted here.
     */
    public void deleteLastData() {
        if (cacheBeans.size() > 0) {
            cacheBeans.remove(cacheBeans.size() - 1);
        }
        if (cacheBeans.size() > 0) {
            totalDuration = cacheBeans.get(cacheBeans.size() - 1).getTotalDuration();
        } else {
            totalDuration = 0;
        }
    }

    public RecordCacheBean getLastRecord() {
        return cacheBeans.size() > 0 ? cacheBeans.get(cacheBeans.size() - 1) : null;
    }

    /**
     * 将lvm文件合并为一个文件
     */
    public File compose() throws IOException {
        // A single segment is returned as is, without writing a new file.
        if (cacheBeans.size() == 1) {
            return cacheBeans.get(0).getLvm();
        }
        File file = new File(lvmDir, System.currentTimeMillis() + "_out.lvm");
        RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
        Header header = new Header();
        int bodySize = 0;
        boolean writeHeader = false;
        int numberQueue = 0;
        long duration = 0;
        for (RecordCacheBean cacheBean : cacheBeans) {
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(cacheBean.getLvm()));
            try {
                // One Header object is read from each segment, and only version 1 segments are
                // copied. The first such header is written as a placeholder and rewritten at the
                // end.
                header.readFrom(dataInputStream);
                if (header.getVersion() == 1) {
                    if (!writeHeader) {
                        header.writeTo(accessFile);
                        writeHeader = true;
                    }
                    while (true) {
                        try {
                            Body body = new Body();
                            body.readFrom(dataInputStream);
                            // Body numbers run on across segments: if the first segment holds 100
                            // bodies, the next segment's first body becomes number 100.
                            body.setNumber(numberQueue++);
                            body.writeTo(accessFile);
                            bodySize++;
                            duration = body.getTimestamp();
                        } catch (EOFException e) {
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                dataInputStream.close();
            }
        }
        // Rewrites the header at offset 0 with the total body count, and with the last copied
        // body's timestamp as the duration.
        accessFile.seek(0);
        header.setBodySize(bodySize);
        header.setDuration((int) duration);
        header.writeTo(accessFile);
        accessFile.close();
        return file;
    }

    /**
     * Merges each segment's .aac, in recording order, into a new time-named file in the workspace
     * folder.
     */
    public File getAAC() throws Exception {
        List<File> mergeFiles = new ArrayList<>();
        for (RecordCacheBean recordCacheBean : cacheBeans) {
            mergeFiles.add(recordCacheBean.getAac());
        }
        File dir = FileDirUtil.workspaceDIr(context);
        File mergeFile = new File(dir, String.valueOf(System.currentTimeMillis() + ".aac"));
        if (dir == null) {
            return null;
        } else {
            MergeAAC mergeAAC = new MergeAAC();
            mergeAAC.setInputFiles(mergeFiles);
            mergeAAC.setOutputFile(mergeFile);
            mergeAAC.start();
            return mergeFile;
        }
    }

    private void startRecord() {
        // At the limit no segment is created.
        if (totalDuration >= maxDuration) {
            return;
        }
        String baseName = String.valueOf(System.currentTimeMillis());
        File lvm = new File(lvmDir, baseName + ".lvm");
        File aac = new File(lvmDir, baseName + ".aac");
        RecordCacheBean recordCacheBean = new RecordCacheBean(lvm, aac);
        cacheBeans.add(recordCacheBean);
        audioRecorder = new PcmPicker(config);
        // Captured per segment, so onReceiveEnd releases this recorder even after a later start
        // replaces the audioRecorder field.
        final AudioRecorder segmentRecorder = audioRecorder;
        Recorder4lvm recorder4lvm = new Recorder4lvm(config);
        Recorder4aac recorder4aac = new Recorder4aac(config);
        audioRecorder.addRecordingListener(recorder4aac);
        audioRecorder.addRecordingListener(recorder4lvm);
        audioRecorder.addRecordingListener(new AudioRecorder.RecordingListener() {
            @Override
            public void onReceiveStart() {
                if (listener != null) {
                    listener.onReceiveStart();
                }
            }

            @Override
            public void onReceiveData(long duration, float volume, byte[] bytes, int length) {
                totalDuration = duration;
                volumeCalculator.add(volume);
                if (listener != null) {
                    listener.onReceiveDuration(duration);
                }
                // Passing the limit reports onFullTime and stops; for example, with 59550 kept, a
                // reported 59600 ends recording.
                if (duration > maxDuration) {
                    if (listener != null) {
                        listener.onFullTime();
                    }
                    stop();
                }
            }

            @Override
            public void onReceiveEnd() {
                segmentRecorder.release();
                if (listener != null) {
                    listener.onReceiveEnd();
                }
            }
        });
        audioRecorder.setDuration(totalDuration);
        try {
            recorder4aac.setOutput(aac);
            recorder4lvm.setOutput(lvm);
            audioRecorder.start();
        } catch (IOException e) {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            e.printStackTrace();
        }
        // Every 50 ms on the main thread, pushes the calculator's volume to the listener until
        // stop disposes it.
        volumeDisposable = Observable.interval(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (listener != null) {
                        listener.onReceiveVolume(volumeCalculator.getVolume());
                    }
                }, throwable -> Log.i(TAG, throwable));
    }

    public interface Listener {

        void onReceiveStart();

        void onReceiveDuration(long duration);

        void onReceiveVolume(float volume);

        void onReceiveEnd();

        void onFullTime();

    }

}
