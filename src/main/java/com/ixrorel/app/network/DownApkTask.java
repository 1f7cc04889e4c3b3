/*
 * Download task for the update APK. It targets a file in the app's external Downloads directory
 * and clears any earlier copy, and subclasses supply the progress callbacks.
 */
package com.ixrorel.app.network;

import android.content.Context;
import android.os.Environment;

import com.ixrorel.basic.net.task.SimpleDownloadTask;

import java.io.File;

import okhttp3.Response;

/**
 * 下载APK任务
 */
public abstract class DownApkTask extends SimpleDownloadTask {

    public DownApkTask(Context context, String url) {
        super(url, null);

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // If external storage is missing or the directory cannot be created, file is not assigned
        // here, and onResponse skips the download while file is null.
        if (dir == null) {
            return;
        }

        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        file = new File(dir, "zhisheng_new_version.apk");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public abstract void onStart(long size);

    @Override
    public abstract void onProgressChanged(long position);

    @Override
    public void onResponse(Response response) throws Exception {
        if (file == null) {
            return;
        }

        // The constructor deletes any earlier file, so this branch runs only if the file reappears
        // or that delete failed. The file's length is then reported as both size and progress.
        if (file.exists()) {
            onStart(file.length());
            onProgressChanged(file.length());
        } else {
            super.onResponse(response);
        }
    }
}
