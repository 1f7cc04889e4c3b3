package com.ixrorel.app.library.network.download.listener;

import java.io.File;

/**
 * 下载过程回调：开始（文件名与目标文件）、总大小、累计进度、结束
 */
public interface DownloadListener {

    void onDownloadStart(String fileName, File file);

    void onTotalSize(long totalSize);

    void onProgress(long currentSize);

    /**
     * 下载结束
     *
     * @param isFinish 是否成功下载完成
     */
    void onDownloadFinish(boolean isFinish) throws Exception;

    /**
     * 下载被停止
     */
    void onDownloadStop(boolean isFinish);
}
