/*
 * Records audio in segments while the user reads a chosen text, or freely when no text is given,
 * with a live waveform, a progress bar and an elapsed/max time label. When the user finishes, it
 * composes the segments, uploads the AAC file, polls for lyrics and a cover, and then opens the
 * preview screen. RecordAudioController owns the segments and reports start, duration, volume, end
 * and full-time events through a listener on its recording thread. The activity mirrors each
 * segment boundary in takeVolumes and progressView so the last take can be removed from all three
 * together. maxDuration starts at 60 s and is replaced when the record config request returns,
 * while minDuration only gates opening the preview.
 */
package com.ixrorel.app.activities.record;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.GetPreviewInfoBean;
import com.ixrorel.app.bean.record.RecordCacheBean;
import com.ixrorel.app.bean.record.RecordConfigBean;
import com.ixrorel.app.controller.RecordAudioController;
import com.ixrorel.app.controller.RecordUIController;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.error.PointException;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.library.network.task.OssConfigTask;
import com.ixrorel.app.network.record.GetLyricTask;
import com.ixrorel.app.network.record.RecordConfigTask;
import com.ixrorel.app.view.record.RecordProgressView;
import com.ixrorel.app.view.ware.RecordingWaveView;
import com.ixrorel.app.view.ware.TimeScaleView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音页：对着随笔（或自由）分段录音，可删除最后一段，达到最大时长自动停止；
 * 完成后合成lvm、上传aac识别歌词，进入预览页。预览页发布后（RESULT_OK）一并关闭。
 */
public class RecordActivity extends BaseActivity {

    private static final String TAG = "RecordActivity";

    /**
     * Two request codes keep the preview result and the permission result apart in their separate
     * callbacks.
     */
    private static final int CODE_REQUEST_PREVIEW = 0x01;
    private static final int CODE_REQUEST_PERMISSION = 0x02;
    /**
     * 默认最大录音时长（毫秒），录音配置返回后替换
     */
    private static final long DEFAULT_MAX_DURATION = 60 * 1000;
    /**
     * 识别歌词的最多请求次数（无歌词时每次间隔1秒）
     */
    private static final int MAX_LYRIC_REQUEST = 30;

    private long textId;
    private String text;

    /**
     * The audio controller, the progress bar and the duration label all read this value, so every
     * change has to reach all three, as getRecordConfig does.
     */
    private long maxDuration = DEFAULT_MAX_DURATION;
    /**
     * This stays 0 until the config arrives, so any recording length passes the check in goPreview
     * before then.
     */
    private long minDuration;

    private RecordAudioController audioController;
    private RecordUIController uiController;

    private TextView textTv;
    private TextView durationTv;
    private TextSwitcher tipsSwitcher;
    private RecordProgressView progressView;
    private RecordingWaveView waveView;
    private View recordBtn;
    private View deleteBtn;
    private View finishBtn;

    private LoadingDialog loadingDialog;

    /**
     * 每段录音的音量，删除最后一段后重绘波形
     */
    private List<List<Float>> takeVolumes = new ArrayList<>();
    /**
     * 当前录音总时长（录音线程写入）
     */
    private volatile long currentDuration;
    /**
     * 录音结束后是否直接进入预览
     */
    private boolean goPreviewOnEnd;

    @Override
    protected int getContentView() {
        return R.layout.activity_record;
    }

    @Override
    protected void onFindView() {
        textTv = findViewById(R.id.tv_text);
        durationTv = findViewById(R.id.tv_duration);
        tipsSwitcher = findViewById(R.id.text_switcher);
        progressView = findViewById(R.id.record_progress_view);
        waveView = findViewById(R.id.recording_wave_view);
        recordBtn = findViewById(R.id.btn_record);
        deleteBtn = findViewById(R.id.btn_delete);
        finishBtn = findViewById(R.id.btn_finish);
    }

    @Override
    protected boolean onInitData() {
        // When the extra is missing this is 0; it is still sent to the lyric request and to the
        // preview screen.
        textId = getIntent().getLongExtra("textId", 0);
        text = getIntent().getStringExtra("text");
        audioController = new RecordAudioController(context);
        try {
            audioController.initDir(context);
        } catch (PointException e) {
            UIToast.show(context, e.getMessage());
            return false;
        }
        // This sets the default limit now; getRecordConfig may raise or lower it later.
        audioController.setMaxDuration(maxDuration);
        return true;
    }

    @Override
    protected void onInitView() {
        if (TextUtils.isEmpty(text)) {
            textTv.setText("没有选择文字，自由发挥吧～");
        } else {
            textTv.setText(text);
        }
        // uiController is built here because onRequestData calls its startRequest right after view
        // setup.
        uiController = new RecordUIController(context, tipsSwitcher);
        // 进度条按宽度换算，需在测量之后设置最大时长
        progressView.post(() -> progressView.setMaxDuration(maxDuration));
        // This shows the label as 0 against the current maximum, for example "0:00/1:00" style
        // output from formatDuration for 60000 ms.
        showDuration(0);
        updateButtons();
    }

    @Override
    protected void onSetListener() {
        audioController.setListener(new RecordAudioController.Listener() {
            @Override
            public void onReceiveStart() {
                // Listener callbacks arrive from the recording thread, so any view change that
                // needs the main thread is posted with runOnUiThread.
                runOnUiThread(() -> updateButtons());
            }

            @Override
            public void onReceiveDuration(long duration) {
                // The field is volatile because it is written on the recording thread here and
                // read in showDuration and deleteLastTake.
                currentDuration = duration;
                progressView.setDuration(duration);
            }

            @Override
            public void onReceiveVolume(float volume) {
                // Each volume is appended to the newest take's list, which startRecord created
                // just before starting. The emptiness guard covers volumes that arrive with no
                // take list present.
                if (!takeVolumes.isEmpty()) {
                    takeVolumes.get(takeVolumes.size() - 1).add(volume);
                }
                waveView.setVolume(volume);
                // The label is refreshed on volume events and uses the last duration that was
                // received.
                showDuration(currentDuration);
            }

            @Override
            public void onReceiveEnd() {
                runOnUiThread(() -> onRecordEnd());
            }

            @Override
            public void onFullTime() {
                runOnUiThread(() -> UIToast.show(context, "已达到最长录音时间"));
            }
        });
    }

    @Override
    protected void onRequestData() {
        // The tips request and the config request start together; the config only adjusts the
        // limits and does not block recording.
        uiController.startRequest();
        getRecordConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_record:
                // One button toggles recording. Stopping is asynchronous, and the rest of the
                // segment handling happens in onRecordEnd.
                if (audioController.isRecording()) {
                    audioController.stop();
                } else {
                    startRecord();
                }
                break;
            case R.id.btn_delete:
                deleteLastTake();
                break;
            case R.id.btn_finish:
                // When the user finishes during recording, stop() only requests the end. The flag
                // delays composing until the end callback, so the final segment is included.
                if (audioController.isRecording()) {
                    // 录音结束回调后进入预览
                    goPreviewOnEnd = true;
                    audioController.stop();
                } else {
                    goPreview();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 预览页已发布，关闭录音页并告知上级页面
        if (requestCode == CODE_REQUEST_PREVIEW && resultCode == RESULT_OK) {
            // RESULT_OK from the preview means the work was published, so the result is passed up
            // and this screen closes too.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQUEST_PERMISSION) {
            // On a grant, startRecord runs again and passes the permission check this time. A
            // denial only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                UIToast.show(context, "没有录音权限，不能录音");
            }
        }
    }

    @Override
    protected void onPause() {
        // 离开页面时停止录音
        if (audioController != null && audioController.isRecording()) {
            // Stopping here still produces the end callback, so onRecordEnd records the segment
            // boundary as usual.
            audioController.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (uiController != null) {
            uiController.release();
        }
        if (audioController != null) {
            // The listener is cleared before release so that late recording-thread callbacks do
            // not touch views of a destroyed activity.
            audioController.setListener(null);
            audioController.release();
        }
        super.onDestroy();
    }

    /**
     * 开始一段录音
     */
    private void startRecord() {
        // Without permission the method only asks for it; onRequestPermissionsResult calls back
        // into startRecord once access is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_REQUEST_PERMISSION);
            return;
        }
        if (!audioController.canRecord()) {
            UIToast.show(context, "已达到最长录音时间");
            return;
        }
        // The volume list is added before start() so that the new take's first volume callbacks
        // land in its own list. This keeps one list per cached segment.
        takeVolumes.add(new ArrayList<>());
        audioController.start();
        updateButtons();
    }

    /**
     * 一段录音结束
     */
    private void onRecordEnd() {
        // progressView stores the segment boundary here so that deleteLastTake can later drop
        // exactly this segment from the bar.
        progressView.cacheData();
        updateButtons();
        if (goPreviewOnEnd) {
            goPreviewOnEnd = false;
            goPreview();
        }
    }

    /**
     * 删除最后一段录音
     */
    private void deleteLastTake() {
        // A take can only be deleted while idle and when at least one segment exists. Otherwise
        // the cache, the bar and the volume lists would fall out of step.
        if (audioController.isRecording() || audioController.getCacheSize() == 0) {
            return;
        }
        // The last record is read before deleteLastData so that its lvm and aac files can still be
        // removed from disk afterwards.
        RecordCacheBean last = audioController.getLastRecord();
        audioController.deleteLastData();
        progressView.deleteLastData();
        if (last != null) {
            last.getLvm().delete();
            last.getAac().delete();
        }
        if (!takeVolumes.isEmpty()) {
            takeVolumes.remove(takeVolumes.size() - 1);
        }
        // The waveform is rebuilt from the remaining takes in order; for example, takes [a,b] and
        // [c] redraw as [a,b,c].
        List<Float> volumes = new ArrayList<>();
        for (List<Float> take : takeVolumes) {
            volumes.addAll(take);
        }
        waveView.clear();
        waveView.setVolumes(volumes);
        // getTotalDuration of the remaining last record is the running total, so segments of 3000
        // and 2000 ms (totals 3000, 5000) leave 3000 after deleting the second. With no segments
        // left the total is 0.
        RecordCacheBean remain = audioController.getLastRecord();
        currentDuration = remain == null ? 0 : remain.getTotalDuration();
        progressView.setDuration(0);
        showDuration(currentDuration);
        updateButtons();
    }

    /**
     * 合成录音，识别歌词后进入预览页
     */
    private void goPreview() {
        if (audioController.getCacheSize() == 0) {
            UIToast.show(context, "请先录音");
            return;
        }
        // This is the total of all segments, the same running total used in deleteLastTake,
        // checked against the server's minimum.
        final long duration = audioController.getLastRecord().getTotalDuration();
        if (duration < minDuration) {
            UIToast.show(context, "录音时间太短了");
            return;
        }
        showLoading();
        // A one-element array lets the background lambda hand the composed file to the subscriber
        // on the main thread.
        final File[] lvm = new File[1];
        // Composing, uploading and the blocking lyric polling all run on ThreadOffice's default
        // executor; only the subscriber runs on the main thread. The disposable is tracked so the
        // chain can be disposed with the activity.
        mCompositeDisposable.add(Observable.just(audioController)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .flatMap(controller -> {
                    // compose() writes the combined lvm file and getAAC() supplies the upload
                    // file. A null AAC throws, which sends the chain to the error handler.
                    lvm[0] = controller.compose();
                    File aac = controller.getAAC();
                    if (aac == null) {
                        throw new IOException("合成录音失败");
                    }
                    // The upload observable emits its OssConfigTask, which getLyrics then checks
                    // for an upload response.
                    return OssClient.getInstance().getObservable(OssClient.M4A, aac, null, null);
                })
                .map(ossConfigTask -> getLyrics(ossConfigTask, duration))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infoBean -> {
                    // The loading dialog is removed before the preview screen opens on success.
                    dismissLoading();
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("file_path", lvm[0].getPath());
                    // Lyrics that come back null are passed as an empty list, so the preview
                    // screen always receives a list.
                    intent.putParcelableArrayListExtra("lyric", infoBean.getLyrics() == null ? new ArrayList<>() : infoBean.getLyrics());
                    intent.putExtra("cover", infoBean.getPhoto());
                    intent.putExtra("duration", duration);
                    intent.putExtra("textId", textId);
                    // The preview is opened for a result so that a publish there also closes this
                    // screen in onActivityResult.
                    startActivityForResult(intent, CODE_REQUEST_PREVIEW);
                }, throwable -> {
                    Log.i(TAG, throwable);
                    dismissLoading();
                    UIToast.show(context, "合成录音失败，请重试");
                }));
    }

    /**
     * 上传完成后请求识别的歌词和封面，无歌词时继续请求（GetLyricTask 每次等待1秒）
     */
    private GetPreviewInfoBean getLyrics(OssConfigTask ossConfigTask, long duration) throws Exception {
        // The upload only counts as successful with a response whose result is 1 and whose data is
        // present. Anything else throws, and the chain's error handler takes over.
        ResponseBean<OssBean> ossResponse = ossConfigTask.getResponse();
        if (ossResponse == null || ossResponse.getResult() != 1 || ossResponse.getData() == null) {
            throw new IOException("上传录音失败");
        }
        String audioUrl = ossResponse.getData().getLinkUrl();
        // There are at most MAX_LYRIC_REQUEST attempts, each run synchronously on the background
        // thread with the same audio URL, text id and duration. With the one-second wait per miss,
        // the worst case is about 30 s.
        for (int i = 0; i < MAX_LYRIC_REQUEST; i++) {
            GetLyricTask task = new GetLyricTask();
            task.addParams("audioUrl", audioUrl);
            task.addParams("textId", String.valueOf(textId));
            task.addParams("duration", String.valueOf(duration));
            HttpClient.getInstance().execute(task);
            ResponseBean<GetPreviewInfoBean> response = task.getResponse();
            if (response != null && response.getResult() == 1 && response.getData() != null) {
                return response.getData();
            }
            // A missing response still waits one second before the next attempt, so failed
            // requests are spaced out like the ones that return no lyrics.
            if (response == null) {
                // 请求失败时没有经过 GetLyricTask 的等待
                Thread.sleep(1000);
            }
        }
        // After all attempts fail, an empty bean is returned, so the preview still opens, with no
        // lyrics and whatever photo the empty bean yields.
        return new GetPreviewInfoBean();
    }

    /**
     * 获取录音配置（最大、最短时长）
     */
    private void getRecordConfig() {
        RecordConfigTask task = new RecordConfigTask();
        task.setListener(new BasicInternalTask.ResponseListener<RecordConfigBean>() {
            @Override
            public void onSuccess(RecordConfigBean data) {
                // A null config keeps the defaults, a 60 s maximum and a 0 minimum.
                if (data == null) {
                    return;
                }
                minDuration = data.getMinDuration();
                // A maximum of 0 or less is ignored. A valid one goes to the controller and, after
                // layout, to the progress bar, because the bar converts duration by its width.
                if (data.getMaxDuration() > 0) {
                    maxDuration = data.getMaxDuration();
                    audioController.setMaxDuration(maxDuration);
                    progressView.post(() -> progressView.setMaxDuration(maxDuration));
                }
            }

            // A failed config request keeps the defaults and shows nothing.
            @Override
            public void onFailure(int result, String msg) {
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * Delete needs a take and no active recording. Finish only needs a take, because pressing it
     * while recording stops first and then opens the preview.
     */
    private void updateButtons() {
        boolean recording = audioController.isRecording();
        boolean hasTake = audioController.getCacheSize() > 0;
        recordBtn.setSelected(recording);
        deleteBtn.setEnabled(!recording && hasTake);
        finishBtn.setEnabled(hasTake);
    }

    /**
     * Milliseconds are truncated to whole seconds before formatting, so 61500 ms shows as 61 s
     * against maxDuration / 1000.
     */
    private void showDuration(long duration) {
        durationTv.setText(String.format("%s/%s", TimeScaleView.formatDuration((int) (duration / 1000)),
                TimeScaleView.formatDuration((int) (maxDuration / 1000))));
    }

    /**
     * One dialog is created on first use and reused; the isShowing check stops a second show()
     * call.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.LoadingDialogWhite);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
