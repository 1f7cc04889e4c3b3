/*
 * Checks for a new app version and, when the download passes every check, opens the install
 * screen. Each start command triggers a check that runs only on Wi-Fi. A successful reply leads to
 * an APK download, and a failed one stops the service. The downloaded file is accepted only if its
 * byte count, MD5 and signing certificates all match. Only then is NewVersionActivity started.
 */
package com.ixrorel.app.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixrorel.app.activities.NewVersionActivity;
import com.ixrorel.app.bean.CheckVersionBean;
import com.ixrorel.app.network.CheckVersionTask;
import com.ixrorel.app.network.DownApkTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.MD5;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.HashSet;

public class CheckVersionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkVersion();
        // checkVersion only starts an asynchronous request, so the command returns at once.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void checkVersion(){
        // Off Wi-Fi the check is skipped without sending a request.
        if (!isWifi(CheckVersionService.this)){
            return;
        }
        CheckVersionTask checkVersionTask = new CheckVersionTask();
        checkVersionTask.setListener(new BasicInternalTask.ResponseListener<CheckVersionBean>() {
            @Override
            public void onSuccess(CheckVersionBean result) {
               dowanLoadApk(result);
            }

            @Override
            public void onFailure(int code, String message) {
                CheckVersionService.this.stopSelf();

            }
        });
        HttpClient.getInstance().startRequest(checkVersionTask);
    }

    private void dowanLoadApk(CheckVersionBean bean){
        // A null bean or an empty URL ends here with no download.
        if (bean == null || TextUtils.isEmpty(bean.getUrl())){
            return;
        }
        DownApkTask downApkTask = new DownApkTask(CheckVersionService.this, bean.getUrl()) {
            // totalSize comes from onStart and progress sums every chunk, so a download cut short,
            // say 4,900,000 of 5,000,000 bytes, fails the equality check in onComplete and nothing
            // is installed.
            private long totalSize ;
            private long progress;
            @Override
            public void onStart(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressChanged(long bytes) {
                this.progress +=bytes;
            }

            @Override
            public void onComplete() throws Exception {
                // super.onComplete() runs before the checks; file is the download target inherited
                // from DownApkTask.
                super.onComplete();
                if (totalSize == progress){
                    if (!MD5.file(file.getAbsolutePath()).equals(bean.getMd5Sum())){
                        return;
                    }
                    if (!matchesInstalledSignature(file.getAbsolutePath())){
                        return;
                    }
                    bean.setApkPath(file.getAbsolutePath());
                        // The activity launch is observed on the main thread; errors there are
                        // only printed.
                        Observable.just(bean)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    result -> {
                                        startApkInstallActivity(bean);
                                    },
                                    Throwable::printStackTrace);
                }
            }
        };
        HttpClient.getInstance().startDownload(downApkTask);
    }


    private void startApkInstallActivity( CheckVersionBean bean){
        // stopSelf comes first, so the service ends even if the activity fails to start;
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        stopSelf();
        Intent intent = new Intent(CheckVersionService.this, NewVersionActivity.class);
        intent.putExtra("bean", bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Rejects the APK unless it parses, declares this app's package name and carries at least one
     * signature, then compares signatures as sets so order and duplicates don't matter: installed
     * {A} against archive {A, B} is false, {A, B} against {B, A} is true.
     */
    private boolean matchesInstalledSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not Wi-Fi.
        return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
