/*
 * Downloads music tracks to the app's external music folder and posts each finished track on the
 * default EventBus. Tracks arrive as the "musicbean" extra of start commands and go through a FIFO
 * queue. downLoadVideo chooses the URL by track type and names the file by its MD5 plus .aac. It
 * either reuses an existing file or starts a SimpleDownloadTask. In both cases the bean gets its
 * real path before it is posted.
 */
package com.ixrorel.app.server;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.SimpleDownloadTask;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

public class DownMusicService extends Service {
    private final IBinder mBinder = new DownMusicBinder();
    private Queue<MusicBean> queue = new LinkedList<>();
    /**
     * Set to true when a network download starts; here it is read only to choose the toast text.
     */
    private boolean mIsDownLoading;
    private File file;
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public class DownMusicBinder extends Binder {
        /**
         * Package-private, so only same-package code can get the instance from the binder.
         */
        DownMusicService getService() {
            return DownMusicService.this;
        }
    }

    public DownMusicService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may receive a null intent, so both the intent and the extra are
        // checked.
        if (intent != null) {
            MusicBean musicBean = intent.getParcelableExtra("musicbean");
            if (musicBean != null) {
                addToDownloadQueue(musicBean);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void addToDownloadQueue(MusicBean bean) {
        queue.add(bean);
        // The flag chooses only the toast; startDownLoad is called in both cases.
        if (isDownLoading()) {
            UIToast.show(this, "已经添加到下载队列中");
        } else {
            UIToast.show(this, "开始下载");
        }
        startDownLoad();
    }

    /**
     * 开始下载
     */
    private void startDownLoad() {
        if (!queue.isEmpty()) {
            // Removes the head of the queue and hands it to downLoadVideo, one item per call.
            downLoadVideo(queue.poll());
        }
    }

    /**
     * 是否下载中
     */
    private boolean isDownLoading (){
        return mIsDownLoading;
    }

    /**
     * 通知图库更新
     */
    private void checkFile(File saveFile) {
        // From KitKat on, a single-file scan request is broadcast; older versions get a
        // media-mounted broadcast carrying the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(saveFile.getPath())));
        }
    }

    /**
     * 下载音乐
     */
    private void downLoadVideo(MusicBean bean) {

        // The bean is emitted on an io thread and observed on the main thread, so accept, with its
        // file checks and toasts, runs on the main thread.
        mCompositeDisposable.add(Observable
                .just(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MusicBean>() {
                    @Override
                    public void accept(MusicBean videoBean) throws Exception {
                        // The shared file field is overwritten on each run, so onComplete reads a
                        // local copy of the path taken before the download starts.
                        file = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                        // getExternalFilesDir returns null when shared storage is unavailable, and
                        // the bean is then dropped without a message.
                        if (file == null) {
                            return;
                        }
                        if (!file.exists()) {
                            if (!file.mkdirs()){
                                return;
                            }
                        }
                        // Type 1 names the file from the audio URL, any other type from the effect
                        // URL; the download below makes the same choice, so the name matches its
                        // source.
                        if (videoBean.getType() == 1){
                            file = new File(file, MD5.encode(videoBean.getAudioUrl()) + ".aac");
                        }else {
                            file = new File(file, MD5.encode(videoBean.getEffectUrl())+ ".aac");
                        }
                        // An existing file counts as complete: the path is set and the bean is
                        // posted without downloading; bean and videoBean are the same object here.
                        if (file.exists()) {
                            UIToast.show(getApplicationContext(), "已经下载完成");
                            bean.setRealPath(file.getAbsolutePath());
                            EventBus.getDefault().post(videoBean);
                            return;
                        }
                        mIsDownLoading = true;
                        final File saveFile = file;
                        SimpleDownloadTask task = new SimpleDownloadTask(videoBean.getType() == 1 ? videoBean.getAudioUrl() : videoBean.getEffectUrl(),file);
                        task.setListener(new OnProgressChangedListener() {
                            @Override
                            public void onStart(long l) {

                            }

                            @Override
                            public void onProgressChanged(long l) {

                            }

                            @Override
                            public void onComplete(boolean b) throws Exception {
                                    videoBean.setRealPath(saveFile.getAbsolutePath());
                                    EventBus.getDefault().post(videoBean);
                            }
                        });
                        HttpClient.getInstance().startRequest(task);
                    }
                }));

    }

    @Override
    public void onDestroy() {
        // Clearing drops any subscription whose accept has not run yet.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

}
