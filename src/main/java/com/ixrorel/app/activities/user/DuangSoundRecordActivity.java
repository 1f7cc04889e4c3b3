package com.ixrorel.app.activities.user;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.media.Recorder4m4a;
import com.ixrorel.app.network.user.EditUserInfoTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.media.AudioRecorder;
import com.ixrorel.media.Configure;
import com.ixrorel.media.impl.PcmPicker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 录制个人主页的 duang 声：点一下开始、再点一下（或满 5 秒）结束，保存时上传并写入资料，返回 RESULT_OK。
 */
public class DuangSoundRecordActivity extends BaseWhiteActivity {

    private static final long MAX_DURATION = 5000;
    private static final long MIN_DURATION = 500;

    private TextView recordBtn;
    private TextView durationTv;
    private View saveBtn;

    private Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecorder recorder;
    private File duangFile;
    private long duration;
    private boolean isRecording;
    private boolean isRecorded;

    @Override
    protected int getContentView() {
        return R.layout.activity_duang_sound_record;
    }

    @Override
    protected void onFindView() {
        recordBtn = findViewById(R.id.btn_record);
        durationTv = findViewById(R.id.tv_duration);
        saveBtn = findViewById(R.id.btn_save);
    }

    @Override
    protected boolean onInitData() {
        return CurrentData.isLogin();
    }

    @Override
    protected void onInitView() {
        durationTv.setText(TimeUtil.formatDuration(0));
        saveBtn.setEnabled(false);
    }

    @Override
    protected void onSetListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_record:
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.btn_save:
                upload();
                break;
        }
    }

    private void startRecord() {
        Configure configure = new Configure();
        configure.setSampleRateInHz(44100);
        configure.setChannel(1);
        configure.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        configure.setBufferSizeInBytes(4096);
        duangFile = new File(getCacheDir(), "duang_" + System.currentTimeMillis() + ".m4a");
        duration = 0;
        isRecorded = false;
        saveBtn.setEnabled(false);
        Recorder4m4a recorder4m4a = new Recorder4m4a(configure);
        recorder = new PcmPicker(configure);
        recorder.addRecordingListener(recorder4m4a);
        recorder.addRecordingListener(new AudioRecorder.RecordingListener() {
            @Override
            public void onReceiveStart() {
            }

            @Override
            public void onReceiveData(long currentPosition, float volume, byte[] pcmData, int size) {
                duration = currentPosition;
                // 在采集线程里就停下，录音不会超过最长时长
                AudioRecorder current = recorder;
                if (currentPosition >= MAX_DURATION && current != null) {
                    current.stop();
                }
                handler.post(() -> {
                    durationTv.setText(TimeUtil.formatDuration(currentPosition / 1000));
                    if (currentPosition >= MAX_DURATION && isRecording) {
                        stopRecord();
                    }
                });
            }

            @Override
            public void onReceiveEnd() {
                // 编码器在这之前已关闭文件
                handler.post(() -> {
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    isRecorded = duration >= MIN_DURATION;
                    saveBtn.setEnabled(isRecorded);
                    if (!isRecorded) {
                        UIToast.show(context, "录音时间太短");
                    }
                });
            }
        });
        try {
            recorder4m4a.setOutput(duangFile);
            recorder.start();
            isRecording = true;
            recordBtn.setText("停止");
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            UIToast.show(context, "无法录音，请检查麦克风权限");
        }
    }

    private void stopRecord() {
        isRecording = false;
        recordBtn.setText("重录");
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * 上传录音，再把链接和时长写入个人资料
     */
    private void upload() {
        if (!isRecorded || duangFile == null) {
            return;
        }
        saveBtn.setEnabled(false);
        mCompositeDisposable.add(OssClient.getInstance().upload(OssClient.M4A, duangFile, new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean ossBean) {
                saveDuang(ossBean.getLinkUrl());
            }

            @Override
            public void onFailure(int code, String message) {
                saveBtn.setEnabled(true);
                UIToast.show(context, TextUtils.isEmpty(message) ? "上传失败" : message);
            }

            @Override
            public void onComplete(boolean refresh) {
            }
        }, null));
    }

    private void saveDuang(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("duangUrl", url);
        params.put("duangDuration", String.valueOf(duration));
        EditUserInfoTask task = new EditUserInfoTask();
        task.setParams(params);
        task.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onSuccess(MemberBean memberBean) {
                CurrentData.login(memberBean);
                UIToast.show(context, "保存成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                saveBtn.setEnabled(true);
                UIToast.show(context, TextUtils.isEmpty(message) ? "保存失败" : message);
            }

            @Override
            public void onComplete(boolean refresh) {
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
