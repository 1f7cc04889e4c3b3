/*
 * Records a short clip of up to 5 s with VoiceRecorder into the cache directory and accepts it
 * only if it lasts at least 0.5 s. Saving uploads the file, writes the link and duration to the
 * profile with EditUserInfoTask, refreshes CurrentData from the reply and returns RESULT_OK.
 * isRecording drives the toggle button, and isRecorded, set when a take ends, is the only gate on
 * saving.
 */
package com.ixrorel.app.activities.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.media.VoiceRecorder;
import com.ixrorel.app.network.user.EditUserInfoTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.basic.view.UIToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 录制个人主页的 duang 声：点一下开始、再点一下（或满 5 秒）结束，保存时上传并写入资料，返回 RESULT_OK。
 */
public class DuangSoundRecordActivity extends BaseWhiteActivity {

    /**
     * Both limits are in milliseconds: the maximum is handed to the recorder, and the minimum is
     * checked when a take ends.
     */
    private static final long MAX_DURATION = 5000;
    private static final long MIN_DURATION = 500;

    private TextView recordBtn;
    private TextView durationTv;
    private View saveBtn;

    private VoiceRecorder recorder;
    /**
     * This holds the file of the latest successful start; each start makes a new timestamped file,
     * so a retake never overwrites the previous one.
     */
    private File duangFile;
    /**
     * This is the last position reported by the recorder in ms, and it is what upload sends as
     * duangDuration.
     */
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
        // Only a logged-in user gets past initialization, since saving writes to the current
        // member's profile.
        return CurrentData.isLogin();
    }

    @Override
    protected void onInitView() {
        durationTv.setText(TimeUtil.formatDuration(0));
        saveBtn.setEnabled(false);
        recorder = new VoiceRecorder(this, MAX_DURATION, new VoiceRecorder.Listener() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordProgress(long currentPosition, float volume, boolean full) {
                duration = currentPosition;
                // Milliseconds are truncated to seconds, so 4900 ms shows 4 s.
                durationTv.setText(TimeUtil.formatDuration(currentPosition / 1000));
                if (full && isRecording) {
                    stopRecord();
                }
            }

            @Override
            public void onRecordEnd() {
                // A take of 400 ms fails the 500 ms minimum, which leaves save disabled and shows
                // a toast.
                isRecorded = duration >= MIN_DURATION;
                saveBtn.setEnabled(isRecorded);
                if (!isRecorded) {
                    UIToast.show(context, "录音时间太短");
                }
            }
        });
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
        File file = new File(getCacheDir(), "duang_" + System.currentTimeMillis() + ".m4a");
        // 没有录音权限时先申请，授权后再开始
        if (!recorder.start(file, this::startRecord)) {
            return;
        }
        duangFile = file;
        duration = 0;
        isRecorded = false;
        saveBtn.setEnabled(false);
        isRecording = true;
        recordBtn.setText("停止");
    }

    private void stopRecord() {
        // The flag is cleared before stop() so that a progress event with full set during stopping
        // does not stop again.
        isRecording = false;
        recordBtn.setText("重录");
        recorder.stop();
    }

    /**
     * 上传录音，再把链接和时长写入个人资料
     */
    private void upload() {
        // Saving requires a take that passed the minimum and has a file.
        if (!isRecorded || duangFile == null) {
            return;
        }
        // Save is disabled while the request runs to avoid double submission, and each failure
        // path enables it again.
        saveBtn.setEnabled(false);
        mCompositeDisposable.add(OssClient.getInstance().upload(OssClient.M4A, duangFile, new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean ossBean) {
                // Only the uploaded link is used; the profile update is a second request made
                // after the upload succeeds.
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
        // The duration is sent in milliseconds as a string.
        params.put("duangDuration", String.valueOf(duration));
        EditUserInfoTask task = new EditUserInfoTask();
        task.setParams(params);
        task.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onSuccess(MemberBean memberBean) {
                // The returned member replaces the cached login data, so other screens see the new
                // sound.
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
        // The recorder is null if the activity closes before onInitView, for example when the user
        // is not logged in.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}
