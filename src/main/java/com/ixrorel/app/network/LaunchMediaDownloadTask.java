/*
 * Downloads one URL into a directory under a name made from its MD5. It turns the base task's
 * progress listener into calls to the abstract onTotalSize and onProgress, plus an optional
 * success hook.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.LaunchMediaBean;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.SimpleDownloadTask;
import com.ixrorel.basic.utils.MD5;

import java.io.File;

/**
 * 下载启动声音（mediaUrl）到指定目录，文件名为地址的 MD5；成功后调用 onDownloadComplete
 */
public abstract class LaunchMediaDownloadTask extends SimpleDownloadTask {

    /**
     * 下载的目标文件
     */
    protected File targetFile;

    public LaunchMediaDownloadTask(LaunchMediaBean launchMedia, String dir) {
        this(launchMedia.getMediaUrl(), dir);
    }

    protected LaunchMediaDownloadTask(String url, String dir) {
        // String.valueOf turns a null URL into the text null, so the hash never gets null, and
        // equal URLs always map to the same file.
        super(url, new File(dir, MD5.encode(String.valueOf(url))));
        targetFile = file;
        setListener(new OnProgressChangedListener() {
            @Override
            public void onStart(long total) {
                onTotalSize(total);
            }

            @Override
            public void onProgressChanged(long progress) {
                onProgress(progress);
            }

            // A failed download ends quietly here. Only success reaches onDownloadComplete, and
            // any exception it throws passes out of this callback.
            @Override
            public void onComplete(boolean success) throws Exception {
                if (success) {
                    onDownloadComplete();
                }
            }
        });
    }

    /**
     * 下载成功
     */
    public void onDownloadComplete() throws Exception {
    }

    public abstract void onProgress(long currentSize);

    public abstract void onTotalSize(long totalSize);
}
