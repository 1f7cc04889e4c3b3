/*
 * Runs the preview screen for a finished recording. It builds a PublishBean from the launching
 * intent (voice file path, lyrics, cover, duration and text id), plays it through a
 * PreviewPlayController, and shows the lyrics and the cover image. Buttons open the editor,
 * volume, cover and music screens for a result. Each returned result either replaces the whole
 * PublishBean or updates its cover or background music, and playback then resumes. Background
 * music is transcoded off the main thread into a cached file in the app's music directory before
 * it reaches the controller, and sending posts the bean on the default EventBus and closes with
 * RESULT_OK.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.PhotoBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.app.controller.PreviewPlayController;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.media.factory.TransformFactory;
import com.ixrorel.app.view.LyricSummaryView;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.media.Configure;
import com.ixrorel.media.Transform;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 广场录制预览界面，只负责试听听歌
 */
public class PreviewActivity extends BaseActivity {
    private static final String TAG = "PreviewActivity";

    /**
     * These request codes only need to be distinct from each other; onActivityResult switches on
     * them to tell which child screen has returned.
     */
    private static final int REQUEST_GO_EDITOR = 17;
    private static final int REQUEST_GO_MIXER = 18;
    private static final int REQUEST_GO_MUSIC = 20;
    private static final int REQUEST_GO_PICTURE = 19;

    /**
     * This is the current draft. The editor and volume screens hand back a new instance that
     * replaces it, so the controller and lyric view are given the new bean each time.
     */
    private PublishBean publishBean;
    /**
     * The same centerCrop options are used for both the initial cover and a cover chosen later, so
     * both scale the same way.
     */
    private RequestOptions options = new RequestOptions().centerCrop();

    private PreviewPlayController playController;

    private ImageView mImageViewBg;
    private LyricSummaryView lyricSummaryView;

    // 歌词内容
    private StringBuffer contentString = new StringBuffer();

    @Override
    protected int getContentView() {
        return R.layout.activity_preview;
    }


    @Override
    protected void onFindView() {
        mImageViewBg = findViewById(R.id.iv_bg);
        lyricSummaryView = findViewById(R.id.lyric_summary_view);
    }

    @Override
    protected boolean onInitData() {
        // The bean is keyed by the current time in milliseconds, converted to a decimal string.
        publishBean = new PublishBean(String.valueOf(System.currentTimeMillis()));


        ArrayList<LyricBean> lyricBeanArrayList = getIntent().getParcelableArrayListExtra("lyric");
        PhotoBean cover = getIntent().getParcelableExtra("cover");
        // 人声
        VoiceTrackBean mainVoiceTrack = new VoiceTrackBean("", getIntent().getStringExtra("file_path"), 1);
        publishBean.setMainVoiceTrack(mainVoiceTrack);
        // 封面
        publishBean.setPhotoBean(cover);
        publishBean.setLyrics(lyricBeanArrayList);
        // If the intent lacks these extras, duration and text id both fall back to 0.
        publishBean.setDuration(getIntent().getLongExtra("duration", 0));
        publishBean.setTextId(getIntent().getLongExtra("textId", 0));
        // The lyrics were already stored on the bean; this only builds the plain-text copy used by
        // the cover screen.
        analysisText(lyricBeanArrayList);
        return true;
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected void onInitView() {
        // The controller wraps the play_controller view and is also given the lyric view, which it
        // can drive during playback.
        playController = new PreviewPlayController(findViewById(R.id.play_controller), lyricSummaryView);

        // 加载歌词
        lyricSummaryView.setLyrics(publishBean.getLyrics());

        // 设置播放的音频源
        playController.setSource(publishBean);
        //自动播放
        autoPlay();
        //加载背景
        if (publishBean.getPhotoBean() != null) {
            Glide.with(mImageViewBg)
                    .load(publishBean.getPhotoBean().getUrl())
                    .apply(options)
                    .into(mImageViewBg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller resumes after the activity's own resume and pauses before the activity's
        // own pause.
        playController.onResume();
    }

    @Override
    protected void onPause() {
        playController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // 预览按钮的点击事件分发
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_action_send:
                // The bean is posted before setResult and finish, so it is sent while this screen
                // is still alive.
                publish();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_go_background_music:
                MobclickAgent.onEvent(getApplicationContext(),"page_preview","音乐");
                goMusic();
                break;
            case R.id.btn_go_background_picture:
                goPicture();
                MobclickAgent.onEvent(getApplicationContext(),"page_preview","封面");
                break;
            case R.id.btn_go_editor:
                goEditor();
                MobclickAgent.onEvent(getApplicationContext(),"page_preview","编辑");
                break;
            case R.id.btn_go_mixer:
                goMixer();
                MobclickAgent.onEvent(getApplicationContext(),"page_preview","音量");
                break;
            case R.id.iv_bg:
                // Tapping the background toggles the playback controls between shown and hidden.
                if (playController.isShow()) {
                    playController.hide();
                } else {
                    playController.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据请求的回执分发
        switch (requestCode) {
            case REQUEST_GO_EDITOR:
                // A cancelled or empty result keeps the current draft. Either way, start() below
                // resumes playback.
                if (resultCode == RESULT_OK && data != null) {
                    publishBean = data.getParcelableExtra("publish_bean");
                    playController.setSource(publishBean);
                    lyricSummaryView.setLyrics(publishBean.getLyrics());
                }
                playController.start();
                break;
            case REQUEST_GO_MIXER:
                // The views hidden in goMixer are shown again before the result is checked, so
                // they also come back when the volume screen is cancelled.
                findViewById(R.id.play_controller).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_jump).setVisibility(View.VISIBLE);
                if (resultCode == RESULT_OK && data != null) {
                    publishBean = data.getParcelableExtra("publish_bean");
                    playController.setSource(publishBean);
                    lyricSummaryView.setLyrics(publishBean.getLyrics());
                }
                playController.start();
                break;
            case REQUEST_GO_PICTURE:
                // 返回封面
                if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("imageurl"))) {
                    // The new PhotoBean carries only the URL, and it replaces any earlier cover on
                    // the draft.
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setUrl(data.getStringExtra("imageurl"));
                    Glide.with(mImageViewBg)
                            .load(photoBean.getUrl())
                            .apply(options)
                            .into(mImageViewBg);
                    publishBean.setPhotoBean(photoBean);
                }

                playController.start();
                break;
            case REQUEST_GO_MUSIC:
                // On success, the restart of playback is left to changeBackgroundMusic, which
                // starts playback once the transcoded file is ready or the transcode fails.
                if (resultCode == RESULT_OK && data != null) {
                    changeBackgroundMusic(data.getStringExtra("file"));
                } else {
                    playController.start();
                }
                break;
        }
    }

    /**
     * 跳转到录音编辑页，这里需要回执
     */
    private void goEditor() {
        Intent intent = new Intent(context, EditVoiceActivity.class);
        intent.putExtra("publish_bean", publishBean);
        startActivityForResult(intent, REQUEST_GO_EDITOR);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    /**
     * 进去音量调节页，这里需要回执
     */
    private void goMixer() {
        // The controls and jump buttons are hidden while the volume screen is open;
        // REQUEST_GO_MIXER makes them visible again.
        findViewById(R.id.play_controller).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_jump).setVisibility(View.INVISIBLE);
        Intent intent = new Intent(context, VoiceChangerActivity.class);
        intent.putExtra("publish_bean", publishBean);
        startActivityForResult(intent, REQUEST_GO_MIXER);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    /**
     * 进入换封面页面
     */
    private void goPicture() {
        Intent intent=new Intent(context, ChangeCoverActivity.class);
        // The cover screen receives the lyric texts joined together, or an empty string if no
        // lyrics were passed in.
        intent.putExtra("content", contentString.toString());
        startActivityForResult(intent,REQUEST_GO_PICTURE);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    /**
     * 进入音乐选择页面
     */
    private void goMusic() {
        Intent intent = new Intent(context, ChangeMusicActivity.class);
        intent.putExtra("musictype", 1);//伴奏
        startActivityForResult(intent, REQUEST_GO_MUSIC);
        overridePendingTransition(R.anim.in_from_bottom, 0);
    }

    /**
     * Playback starts 100 ms after the view is set up. The timer fires off the main thread, so
     * observeOn moves prepare and start onto the main thread, and any error is only logged.
     */
    private void autoPlay() {
        // 100毫秒后自动播放
        mCompositeDisposable.add(Observable
                .timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // prepare is called before start on this first playback.
                    playController.prepare();
                    playController.start();
                }, throwable -> Log.i(TAG, throwable)));
    }

    /**
     * 换伴奏
     */
    private void changeBackgroundMusic(String file) {
        // getExternalFilesDir returns null when shared storage is unavailable. In that case, and
        // when the directory cannot be created, the method stops after a toast.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            UIToast.show(context, "获取存储目录失败");
            return;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                UIToast.show(context, "创建存储目录失败");
                return;
            }
        }
        // The transcode runs on a ThreadOffice worker, not the main thread, because it does file
        // I/O; syntheticBackgroundMusic is then called back on the main thread.
        mCompositeDisposable.add(Observable
                .just(file)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(s -> {
                    File musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                    // The cache name is the MD5 of the source path, so choosing the same source
                    // again reuses the earlier output instead of transcoding it again.
                    File target = new File(musicDir, MD5.encode(s) + ".lvm");
                    // An existing target is taken as finished. The transcode writes to a
                    // temporary file that is renamed to the target only once it completes.
                    if (!target.exists()) {
                        File temp = new File(musicDir, MD5.encode(s) + ".tmp");
                        transcoding(s, temp.getPath());
                        // If the rename fails, the temp file is deleted and the IOException sends
                        // the flow to the error handler below.
                        if (!temp.renameTo(target)) {
                            temp.delete();
                            throw new IOException("rename failed: " + target.getPath());
                        }
                    }
                    return target;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::syntheticBackgroundMusic,
                        throwable -> {
                            // On any failure, the old audio setup is kept and playback simply
                            // restarts.
                            throwable.printStackTrace();
                            playController.start();
                        }
                )
        );
    }

    /**
     * This method blocks until the transform finishes, so it is called only from the worker in
     * changeBackgroundMusic.
     */
    private void transcoding(String source, String target) throws IOException {
        Configure configure = new Configure();
        // The output format is 44100 Hz, 2 channels and 16-bit PCM. The buffer size is the
        // platform minimum for that same rate, stereo layout and encoding.
        configure.setSampleRateInHz(44100);
        configure.setChannel(2);
        configure.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        configure.setBufferSizeInBytes(AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT)
        );
        // The transform is taken from TransformFactory.aac2lvm with this configuration, and it
        // reads source and writes target.
        Transform transform = TransformFactory.aac2lvm(configure);
        transform.setInputFile(new File(source));
        transform.setOutputFile(new File(target));
        // Errors from transform.start() remove the partial output and are passed on to the caller.
        try {
            transform.start();
        } catch (Exception e) {
            new File(target).delete();
            throw new IOException(e);
        }
    }

    /**
     * 开始播放
     */
    private void syntheticBackgroundMusic(File file) {
        // This runs on the main thread with the cached .lvm file, which becomes the controller's
        // background music before playback restarts.
        playController.setBackgroundMusic("", file);
        playController.start();
    }

    /**
     * 发布
     */
    private void publish() {
        // Anything subscribed to PublishBean on the default bus receives the current draft,
        // including changes made by the editor, mixer, cover and music screens.
        EventBus.getDefault().post(publishBean);
    }


    /**
     * A null list leaves contentString empty. Otherwise each lyric's text is appended on the
     * worker in list order, because observeOn keeps the order of items.
     */
    private void analysisText(ArrayList<LyricBean> lyricBeanList) {
        if(lyricBeanList == null){
            return;
        }
        mCompositeDisposable.add(Observable.fromIterable(lyricBeanList)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .subscribe(lyricBean -> {
                    // The texts are appended with no separator, so lyrics "ab" and "cd" give
                    // "abcd".
                    contentString.append(lyricBean.getText());
                }));
    }

}
