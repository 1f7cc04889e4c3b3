package com.ixrorel.app.network;

import android.content.Context;
import android.net.Uri;

import com.ixrorel.app.library.network.download.listener.DownloadListener;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.SimpleDownloadTask;
import com.ixrorel.basic.utils.MD5;

import java.io.File;

import okhttp3.Response;

/**
 * 下载素材模板到临时目录（文件名为地址的 MD5），过程通过 DownloadListener 回调
 */
public class TemplateDownloadTask extends SimpleDownloadTask {

    private final String fileName;
    private DownloadListener downloadListener;

    public TemplateDownloadTask(Context context, String url) {
        super(url, new File(FileDirUtil.tmpDir(context), MD5.encode(url)));
        // 模板原本的文件名，取地址的最后一段
        String lastSegment = Uri.parse(url).getLastPathSegment();
        fileName = lastSegment == null ? MD5.encode(url) : lastSegment;
    }

    public void setDownloadListener(final DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        setListener(new OnProgressChangedListener() {
            @Override
            public void onStart(long total) {
                downloadListener.onTotalSize(total);
            }

            @Override
            public void onProgressChanged(long progress) {
                downloadListener.onProgress(progress);
            }

            @Override
            public void onComplete(boolean success) throws Exception {
                downloadListener.onDownloadFinish(success);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws Exception {
        if (downloadListener != null) {
            downloadListener.onDownloadStart(fileName, file);
        }
        super.onResponse(response);
    }
}
