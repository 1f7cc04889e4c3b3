/*
 * Publishes a recorded piece in three stages: it mixes the voice, music and effect tracks into an
 * M4A file, uploads that file and an optional cover image through OssClient, and then posts the
 * publish request to the server with retries. Work starts when a PublishBean arrives on the
 * default EventBus, and runs as one RxJava chain per request held in a shared CompositeDisposable.
 * Each request is tracked by id in PublishDataCenter, whose status is updated and cached at each
 * outcome. Progress and results go to a single MessageListener, which a bound client sets through
 * PublishBinder.
 */
package com.ixrorel.app.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.app.bean.record.VoiceTrackRangeBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.library.network.task.OssConfigTask;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.media.factory.RecorderFactory;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.media.AudioCodec;
import com.ixrorel.media.AudioMixer;
import com.ixrorel.media.VoiceTrack;
import com.ixrorel.media.mixer.LvAudioMixer;
import com.ixrorel.media.player.SimpleVoiceTrack;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布服务
 */
public class PublishService extends Service {
    // 执行上传任务的通知的消息
    public interface MessageListener {
        // 开始上传
        void onStart(String id, long totalSize);

        // 上传进度
        void onProgressChanged(String id, long percent);

        // 完成上传
        void onComplete(String id);

        // 上传失败
        void onFailure(String id, String message);

        // 成功
        void onSuccess(String id, CreakBean creakBean);
    }

    /**
     * The only listener. Every call site null-checks it. Mixing and upload progress come from the
     * ThreadOffice executor, while onStart comes from the main thread, so callers must not assume
     * one thread.
     */
    private MessageListener messageListener;

    private final IBinder mBinder = new PublishBinder();

    public PublishService() {
    }

    /**
     * Holds every in-flight publish chain. Clearing it in onTaskRemoved or onDestroy disposes
     * those chains, so no later callbacks or status updates happen for them.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets send receive posted PublishBean events. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Dispose running chains before stopping, so work does not continue after the app's task
        // is swiped away.
        compositeDisposable.clear();
        this.stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        messageListener = null;
        // Persists the remaining records, such as failed or unfinished ones, before the service
        // goes away.
        PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after being killed. Anything not cached in
        // PublishDataCenter is lost.
        return START_NOT_STICKY;
    }

    /**
     * Replaces any previous listener. Passing null turns off all callbacks.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Runs on the main thread. The record is added and cached before any work starts, because
     * every later step looks it up by id in PublishDataCenter to change its status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void send(PublishBean bean) {
        // 缓存数据中心
        MobclickAgent.onEvent(getApplicationContext(), "event_publish_creak", "全部");
        PublishDataCenter.getInstance(getApplicationContext()).add(bean);
        PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
        compositeDisposable.add(Observable.just(bean)
                .flatMap(bean1 -> {
                    // 100 is passed as the total, so progress values reported later are
                    // percentages.
                    if (messageListener != null)
                        messageListener.onStart(bean.getId(), 100);
                    // The uploading status is set when uploading starts. Every failure path below
                    // sets the failed status and caches it again.
                    bean.setStatus(PublishBean.STATUS_UP_ING);
                    return createUploadTask(bean1);
                })
                .flatMap(paramsBean -> {
                    // A failed parameter step has already produced its error message, so it is
                    // reported here and the record is marked failed and re-cached.
                    if (!paramsBean.success) {
                        if (messageListener != null)
                            messageListener.onFailure(paramsBean.id, paramsBean.error);
                        PublishDataCenter.getInstance(getApplicationContext())
                                .get(paramsBean.id)
                                .setStatus(PublishBean.STATUS_UP_ERROR);
                        PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
                        return null;
                    }
                    return createPublishTask(paramsBean);
                })
                .subscribe(task -> {
                    // Only a non-null response with result 1 counts as published. The data of a
                    // successful response is cast to CreakBean.
                    ResponseBean responseBean = task.getResponse();
                    if (responseBean == null ||
                            responseBean.getResult() != 1) {
                        if (messageListener != null)
                            messageListener.onFailure(task.getId(), "上传发生错误");
                        PublishDataCenter.getInstance(getApplicationContext())
                                .get(task.getId())
                                .setStatus(PublishBean.STATUS_UP_ERROR);
                        PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
                        return;
                    }
                    // 成功,移除当前任务
                    PublishDataCenter.getInstance(getApplicationContext()).remove(task.getId());
                    PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
                    if (messageListener != null)
                        messageListener.onSuccess(task.getId(), (CreakBean) responseBean.getData());
                }, throwable -> {
                    // The record is looked up again by the original bean's id, so it must still be
                    // in PublishDataCenter here.
                    throwable.printStackTrace();
                    // A failure already reported above (mixing, or the parameter step) has set the
                    // failed status.
                    PublishBean failed = PublishDataCenter.getInstance(getApplicationContext()).get(bean.getId());
                    if (failed.getStatus() != PublishBean.STATUS_UP_ERROR) {
                        if (messageListener != null)
                            messageListener.onFailure(bean.getId(), "上传发生错误");
                        failed.setStatus(PublishBean.STATUS_UP_ERROR);
                        PublishDataCenter.getInstance(getApplicationContext()).cache(getApplicationContext());
                    }
                }));
    }

    /**
     * 从读取文件开始准备上传所需要的参数
     */
    private Observable<ParamsBean> createUploadTask(PublishBean bean) {
        // Both sources are built before zip, which emits once it has one item from the bean, the
        // cover and the audio upload. A failure in either source ends up in send's error handler.
        Observable<OssConfigTask> m4aObservable = m4aObservable(bean);
        Observable<String> icon = coverObservable(bean);
        return Observable.zip(
                Observable.just(bean),
                icon,
                m4aObservable,
                (bean1, cover, ossConfigTask) -> {
                    // 音频文件上传失败
                    if (ossConfigTask.getResponse() == null) {
                        // A missing response means the audio upload produced no server reply at
                        // all.
                        return new ParamsBean(bean.getId(), "上传失败");
                    }
                    // 判断封面上传是否失败
                    if (!TextUtils.isEmpty(cover) &&
                            !(cover.startsWith("https://") || cover.startsWith("http://"))
                    ) {
                        // A failed cover upload yields the task's first file value instead of a
                        // link. So any non-empty cover that is not an http or https URL marks the
                        // upload as failed, while an empty cover means there is no cover.
                        return new ParamsBean(bean.getId(), "上传失败了");
                    }
                    // A non-1 result carries the server's own message back as the error.
                    if (ossConfigTask.getResponse().getResult() != 1)
                        return new ParamsBean(bean.getId(), ossConfigTask.getResponse().getMsg());
                    // Builds the publish form. audioUrl is the uploaded file's link, lyrics are
                    // serialized to JSON with Gson, and cover may be an empty string.
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("audioUrl", ((OssBean) ossConfigTask.getResponse().getData()).getLinkUrl()));
                    params.add(new NameValuePair("textId", String.valueOf(bean1.getTextId())));
                    params.add(new NameValuePair("lyricText", GsonUtil.createGson().toJson(bean1.getLyrics())));
                    params.add(new NameValuePair("cover", cover));
                    params.add(new NameValuePair("duration", String.valueOf(bean1.getDuration())));
                    return new ParamsBean(bean.getId(), params);
                }
        );

    }

    /**
     * 向服务器发送发布请求(间隔1s发一次,成功或发满3次后停止)
     */
    private Observable<CreakPublishTask> createPublishTask(ParamsBean paramsBean) {
        // Ticks start at once, then every second. For example, if the first two attempts fail and
        // the third succeeds, three requests go out and only the third task is emitted. If all
        // three fail, the third failed task is emitted and the subscriber reports the error.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(aLong -> {
                    // A new task per tick, so each attempt starts with its own empty response.
                    CreakPublishTask creakPublishTask = new CreakPublishTask(paramsBean.id);
                    for (NameValuePair pair : paramsBean.params) {
                        creakPublishTask.addParams(pair.getName(), pair.getValue());
                    }
                    // The publish stage is reported as a fixed 95 percent, after the 45 to 95
                    // range used by the audio upload.
                    if (messageListener != null)
                        messageListener.onProgressChanged(paramsBean.id, 95);
                    // 发布作品
                    HttpClient.getInstance().execute(creakPublishTask);
                    return creakPublishTask;
                }).takeUntil(new Predicate<CreakPublishTask>() {
                    private int count = 0;

                    @Override
                    public boolean test(CreakPublishTask task) throws Exception {
                        // Counts attempts for this chain only, because a new predicate is created
                        // for each publish. Returning true emits this item and then completes,
                        // which stops the interval.
                        count++;
                        return task.getResponse() != null &&
                                task.getResponse().getResult() == 1 ||
                                count == 3;
                    }
                }).filter(new Predicate<CreakPublishTask>() {
                    private int count = 0;

                    @Override
                    public boolean test(CreakPublishTask task) throws Exception {
                        // Mirrors the takeUntil count, so only the successful or third attempt
                        // reaches the subscriber, and earlier failures are dropped.
                        count++;
                        return task.getResponse() != null &&
                                task.getResponse().getResult() == 1 ||
                                count == 3;
                    }
                });
    }

    /**
     * 将音乐合成M4A文件
     *
     * @param bean            合成数据
     * @param progressChanged 进度回调器
     * @return M4A文件,合成失败时为null
     */
    private File m4aCreate(PublishBean bean, OnProgressChangedListener progressChanged) throws IOException {
        // The main track sets the total size for progress. The music track and effects are
        // optional extra tracks, and the mixer is prepared only after all tracks are added.
        AudioMixer audioMixer = new LvAudioMixer();
        VoiceTrack mainVoiceTrack = getVoiceTrack(bean.getMainVoiceTrack());
        // prepare() on the main track supplies the body size used as the progress total.
        progressChanged.onStart(mainVoiceTrack.prepare().getBodySize());
        audioMixer.setMainTrack(mainVoiceTrack);
        if (bean.getMusicVoiceTrack() != null)
            audioMixer.addTrack(getVoiceTrack(bean.getMusicVoiceTrack()));
        if (bean.getEffects() != null) {
            for (VoiceTrackBean voiceTrackBean : bean.getEffects()) {
                audioMixer.addTrack(getVoiceTrack(voiceTrackBean));
            }
        }
        audioMixer.prepare();
        File m4aDir = FileDirUtil.creakDir(getApplicationContext());
        // A null directory makes the method return null, which the caller treats as a mixing
        // failure.
        if (m4aDir == null) return null;
        // The current time in milliseconds names the output, so each mix writes a new file.
        File m4a = new File(m4aDir, System.currentTimeMillis() + ".m4a");
        AudioCodec recorder = RecorderFactory.m4a();
        // The output is encoded at 44.1 kHz, 2 channels, 128 kbps.
        recorder.setSampleRateInHz(44100);
        recorder.setChannel(2);
        recorder.setBitRates(128000);
        recorder.setOutput(m4a);
        try {
            recorder.start();
            int count = 0;
            int index = 0;
            // index advances on every read, even when a null buffer is skipped. count advances
            // only for written buffers, and that is what is reported as progress. EOFException
            // ends mixing normally, and any other exception returns null.
            while (!audioMixer.isFinish()) {
                try {
                    byte[] buffer = audioMixer.nextBody(index++);
                    if (buffer != null) {
                        recorder.offer(buffer, buffer.length, 0, 0);
                        count++;
                        progressChanged.onProgressChanged(count);
                    }
                } catch (EOFException e) {
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the null returns above, so the recorder is always
            // closed.
            recorder.close();
        }
        return m4a;
    }

    /**
     * 合成音频的被观察者
     */
    private Observable<OssConfigTask> m4aObservable(PublishBean publishBean) {
        // Moves the mixing and upload work onto the ThreadOffice executor, off the main thread.
        return Observable.just(publishBean)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .flatMap(new Function<PublishBean, ObservableSource<OssConfigTask>>() {
                    @Override
                    public ObservableSource<OssConfigTask> apply(@NonNull PublishBean bean) throws Exception {
                        OnProgressChangedListener progressManger = new OnProgressChangedListener() {
                            private long totalSize;

                            @Override
                            public void onStart(long totalSize) {
                                this.totalSize = totalSize;
                            }

                            @Override
                            public void onProgressChanged(long current) {
                                if (messageListener != null) {
                                    // Mixing fills 0 to 40 percent. For example, current 50 of
                                    // totalSize 200 gives 0.25 × 0.4 × 100 = 10.
                                    messageListener.onProgressChanged(bean.getId(), (long) (((float) current / totalSize) * 0.4 * 100));
                                }
                            }

                            @Override
                            public void onComplete(boolean success) throws Exception {

                            }
                        };
                        File m4a = null;
                        try {
                            // An IOException is only printed. The null m4a that remains is handled
                            // by the check below.
                            m4a = m4aCreate(bean, progressManger);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (m4a == null) {
                            if (messageListener != null) {
                                messageListener.onFailure(bean.getId(), "合成音频失败!");
                            }
                            // Setting the failed status before throwing lets send's error handler
                            // see STATUS_UP_ERROR and skip a second onFailure.
                            PublishDataCenter.getInstance(getApplicationContext()).get(bean.getId()).setStatus(PublishBean.STATUS_UP_ERROR);
                            throw new IOException("file is null");
                        }
                        // The mixed file is uploaded through OssClient with the type code passed
                        // as is. The resulting OssConfigTask feeds the zip in createUploadTask.
                        return OssClient.getInstance()
                                .getObservable("10002", m4a, null,
                                        new OnProgressChangedListener() {
                                            private long totalSize;

                                            @Override
                                            public void onStart(long totalSize) {
                                                this.totalSize = totalSize;
                                                if (messageListener != null)
                                                    messageListener.onProgressChanged(bean.getId(), 45);
                                            }

                                            @Override
                                            public void onProgressChanged(long current) {
                                                if (messageListener != null)
                                                    messageListener.onProgressChanged(bean.getId(), (long) (((float) current / totalSize) * 0.5 * 100) + 45);
                                            }

                                            @Override
                                            public void onComplete(boolean success) throws Exception {

                                            }
                                        });
                    }
                });
    }

    /**
     * Builds a track from the bean's file path and volume. A range is applied only when the bean
     * has one, using its begin and duration.
     */
    public VoiceTrack getVoiceTrack(VoiceTrackBean voiceBean) throws IOException {
        VoiceTrack voiceTrack = new SimpleVoiceTrack(voiceBean.getId());
        voiceTrack.setSource(new File(voiceBean.getPath()));
        voiceTrack.setVolume(voiceBean.getVolume());
        if (voiceBean.getRange() != null) {
            VoiceTrackRangeBean rangeBean = voiceBean.getRange();
            voiceTrack.setRange(new VoiceTrack.Range(rangeBean.getBegin(), rangeBean.getDuration()));
        }
        return voiceTrack;
    }

    /**
     * 创建上传封面的被观察者
     */
    private Observable<String> coverObservable(PublishBean publishBean) {
        return Observable.just(publishBean)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .flatMap((Function<PublishBean, ObservableSource<String>>) bean -> {
                    // An empty string means no cover, and the zip step in createUploadTask accepts
                    // it.
                    if (bean.getPhotoBean() == null)
                        return Observable.just("");
                    String icon = bean.getPhotoBean().getUrl();
                    if (TextUtils.isEmpty(icon)) return Observable.just("");
                    // 判断封面是否以Http|https开头的URL
                    if (icon.startsWith("http://") || icon.startsWith("https://"))
                        return Observable.just(icon);
                    // 上传 创作 封面
                    return OssClient.getInstance().getObservable("10001", new File(icon), null, new OnProgressChangedListener() {
                        private long totalSize;

                        @Override
                        public void onStart(long totalSize) {
                            this.totalSize = totalSize;
                        }

                        @Override
                        public void onProgressChanged(long current) {
                            // Cover progress is only logged and never reaches the listener.
                            Log.i("up-cover", "" + (float) current / totalSize);
                        }

                        @Override
                        public void onComplete(boolean success) throws Exception {

                        }
                    }) .map(new Function<OssConfigTask, String>() {
                        @Override
                        public String apply(@NonNull OssConfigTask task) throws Exception {
                            // On success, the uploaded link becomes the cover value.
                            if (task.getResponse() != null && task.getResponse().getResult() == 1) {
                                return  ((OssBean) task.getResponse().getData()).getLinkUrl();
                            }
                            // On failure, the first file pair's value is returned. The non-URL
                            // check in createUploadTask relies on this to detect the failure.
                            return ((NameValuePair) task.getFiles().get(0)).getValue();
                        }
                    });
                });
    }

    /**
     * Result of the parameter step. The id is always set. Success carries params, failure carries
     * an error, and the other field stays null.
     */
    private class ParamsBean {
        String id;
        boolean success;
        String error;

        List<NameValuePair> params;

        ParamsBean(String id, String error) {
            this.id = id;
            this.success = false;
            this.error = error;
        }

        ParamsBean(String id, List<NameValuePair> params) {
            this.id = id;
            this.success = true;
            this.params = params;
        }

    }

    /**
     * Hands back the service instance itself, so a client binding in the same process can call
     * setMessageListener directly.
     */
    public class PublishBinder extends Binder {

        public PublishService getService() {
            return PublishService.this;
        }
    }

}
