/*
 * Runs as an Android service that takes statistic messages over the IPostOffice binder and splits
 * them by level: level 10 goes to an HTTP upload, and every other level is appended to the native
 * log file. Each onBind builds a new Stub whose initializer loads the native libraries, opens the
 * file appender under the app's files directory and lists what waits in the json folder. Uploads
 * run one at a time on a single-thread executor.
 */
package com.ixrorel.statistics.wrap;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.statistics.log.Report2File;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import okhttp3.Response;

import org.json.JSONObject;

public class PostOffice extends Service {


    /**
     * With one worker, a slow or delayed upload holds up every message queued behind it, but none
     * of this runs on the binder thread that calls post.
     */
    private ExecutorService threadPool = ThreadOffice.getInstance().singleThread(1);
    private Reporter reporter = new Reporter();
    private Report2File report2File = new Report2File();

    public PostOffice() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new IPostOffice.Stub() {
            {
                initLog2File();
            }

            @Override
            public void post(int level, String msg) throws RemoteException {
                if (level == 10) {
                    doPost(msg);
                } else {
                    report2File.logWrite(msg);
                }
            }

            private void initLog2File() {
                System.loadLibrary("stlport_shared");
                System.loadLibrary("marsxlog");
                String logsPath = getFilesDir() + "/logs";
                String jsonPath = logsPath + "/json";
                // Cache goes to files/logs/cache and logs go to files/logs/json with the prefix
                // json, the folder uploadFiles scans.
                report2File.appenderOpen(logsPath + "/cache", jsonPath, "json", "");
                uploadFiles(jsonPath);
            }
        };

    }

    @SuppressLint("CheckResult")
    private void doPost(String msg) {
        // 发送数据
        Observable.just(msg)
                .subscribeOn(Schedulers.from(threadPool))
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String msg) throws Exception {
                        // try-with-resources closes the response on every path, including the
                        // thrown IOException.
                        try (Response response = reporter.post(msg)) {
                            if (!response.isSuccessful() || response.body() == null)
                                throw new IOException(response.message());
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A result other than 1, including a missing field that optInt reads
                            // as 0, keeps the worker busy five more seconds; the message is not
                            // sent again.
                            if (jsonObject.optInt("result") != 1) {
                                Thread.sleep(5000);
                            }
                        }
                        return true;
                    }
                })
                .subscribe(Functions.<Boolean>emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    private void uploadFiles(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;
        if (!file.isDirectory()) return;
        File[] files = file.listFiles();
        // Only prints each name with a POST: prefix; no file is read or sent.
        for (File child : files) {
            System.out.println("POST:" + child.getName());
        }
    }


}
