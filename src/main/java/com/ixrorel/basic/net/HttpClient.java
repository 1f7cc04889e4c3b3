/*
 * Singleton that runs network tasks through RxJava pipelines: the task is wrapped in an
 * Observable, its HTTP work runs on one scheduler, and its onComplete callback runs on a second.
 * The async variants use a ThreadOffice pool for the work and the Android main thread for
 * completion. The sync variants use trampoline for both, so everything runs on the calling thread
 * before the method returns. Plain requests are form POSTs on the shared HttpRequest, downloads
 * are GETs and uploads are multipart POSTs, each on a new HttpRequest with its own timeouts. A
 * shared lock keeps the multi-line failure logs of concurrent tasks from interleaving.
 */
package com.ixrorel.basic.net;

import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.net.task.BasicTask;
import com.ixrorel.basic.utils.ThreadOffice;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

public class HttpClient {

    private static final String TAG = "HttpClientErr";

    private static HttpClient instance;
    private HttpRequest httpRequest;
    /**
     * Held only around the grouped warning blocks, so the lines of one failure stay together in
     * the log.
     */
    private Lock lock = new ReentrantLock();

    private HttpClient() {
        this.httpRequest = new HttpRequest();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two clients, each with its own
     * HttpRequest.
     */
    public synchronized static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * 请求网络
     *
     * @return Disposable 可对网络请求进行取消
     */
    public <T extends BasicTask> Disposable startRequest(T basicTask) {
        return startRequest(
                Schedulers.from(ThreadOffice.getDefault()),
                AndroidSchedulers.mainThread(),
                basicTask);
    }

    /**
     * 同步请求网络
     *
     * @return Disposable 可对网络请求进行取消
     */
    public <T extends BasicTask> Disposable startSyncRequest(T basicTask) {
        return startRequest(
                Schedulers.trampoline(),
                Schedulers.trampoline(),
                basicTask);
    }

    /**
     * 开启下载
     *
     * @return Disposable 可对网络进行取消
     */
    public <T extends DownloadProtocol> Disposable startDownload(T downloadTask) {
        return startDownload(
                Schedulers.from(ThreadOffice.getDefault()),
                AndroidSchedulers.mainThread(),
                downloadTask
        );
    }

    /**
     * 同步开启下载
     */
    public <T extends DownloadProtocol> Disposable startSyncDownload(T downloadTask) throws IOException {
        return startDownload(
                Schedulers.trampoline(),
                Schedulers.trampoline(),
                downloadTask
        );
    }

    public <T extends UploadProtocol> Disposable startUpload(T uploadTask) {
        return Observable
                .just(uploadTask)
                .subscribeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(basicTask -> {
                    // The arguments are connect, write and read seconds, so uploads get a 5s
                    // connect, an 18000s write and a 60s read timeout; try-with-resources closes
                    // the Response after onResponse.
                    try (Response response = new HttpRequest(5, 18000, 60).post(
                            basicTask.getUrl(),
                            basicTask.getHeaders(),
                            basicTask.getParams(),
                            basicTask.getFiles(),
                            basicTask
                    )) {
                        basicTask.onResponse(response);
                    } catch (IOException e) {
                        lock.lock();
                        Log.w(TAG, "=======================");
                        Log.w(TAG, basicTask.getUrl());
                        Log.w(TAG, "-----------------------");
                        Log.w(TAG, e);
                        lock.unlock();
                    }
                    return basicTask;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        UploadProtocol::onComplete,
                        throwable -> Log.i(TAG, throwable)
                );
    }

    public <T extends DownloadProtocol> Disposable startDownload(Scheduler subscribeOnScheduler, Scheduler observeOnScheduler, T downloadTask) {
        return Observable
                .just(downloadTask)
                .observeOn(subscribeOnScheduler)
                .map(basicTask -> {
                    // The argument order gives a 5s connect, a 10s write and an 18000s read
                    // timeout.
                    try (Response response = new HttpRequest(5, 10, 18000).get(
                            basicTask.getUrl(),
                            basicTask.getHeaders(),
                            basicTask.getParams()
                    )) {
                        basicTask.onResponse(response);
                    } catch (IOException e) {
                        lock.lock();
                        Log.w(TAG, "=======================");
                        Log.w(TAG, basicTask.getUrl());
                        Log.w(TAG, "-----------------------");
                        Log.w(TAG, e);
                        lock.unlock();
                    }
                    return basicTask;
                })
                .observeOn(observeOnScheduler)
                .subscribe(
                        DownloadProtocol::onComplete,
                        throwable -> Log.i(TAG, throwable)
                );
    }

    public <T extends BasicTask> Disposable startRequest(
            Scheduler subscribeOnScheduler,
            Scheduler observeOnScheduler,
            T basicTask
    ) {
        return Observable
                .just(basicTask)
                .subscribeOn(subscribeOnScheduler)
                .map(task -> {
                    // All three calls run on the work scheduler; execute catches its own failures,
                    // so onEndRequest and onComplete still run after a failed request, while an
                    // exception from onStartRequest goes to the error handler.
                    task.onStartRequest();
                    execute(task);
                    task.onEndRequest();
                    return task;
                })
                .observeOn(observeOnScheduler)
                .subscribe(
                        BasicTask::onComplete,
                        throwable -> Log.i(TAG, throwable)
                );
    }

    /**
     * Blocking form POST on the shared HttpRequest with its 15s default timeouts; failures in the
     * call or in onResponse are logged with the elapsed time and are not rethrown.
     */
    public void execute(BasicTask basicTask) {
        long start = System.currentTimeMillis();
        Response response = null;
        try {
            response = httpRequest.post(basicTask.getUrl(), basicTask.getHeaders(), basicTask.getParams());

            basicTask.onResponse(response);
        } catch (Exception e) {
            lock.lock();
            Log.w(TAG, "=======================");
            Log.w(TAG, basicTask.getUrl());
            Log.w(TAG, "-----------------------");
            // Elapsed milliseconds since before the post: a start of 1000 and a current time of
            // 1750 log request time:750.
            Log.w(TAG, "request time:%d", System.currentTimeMillis() - start);
            Log.w(TAG, "-----------------------");
            Log.w(TAG, e);
            lock.unlock();
        } finally {
            // The Response is closed in finally, so it is closed on success and on failure, and a
            // failure to close is logged on its own.
            if (response != null)
                try {
                    response.close();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
        }
    }
}
