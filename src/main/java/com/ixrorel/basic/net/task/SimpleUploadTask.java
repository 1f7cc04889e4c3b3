/*
 * Sends files to a given URL without reading the reply. Files are collected as parameter-name and
 * path pairs, progress callbacks keep a running byte total for an optional listener, and success
 * is taken from the HTTP status alone. When the task completes, that status-based result is passed
 * to the listener's onComplete.
 */
package com.ixrorel.basic.net.task;

import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.UploadProtocol;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Response;

/**
 * 简易上传
 */
public class SimpleUploadTask extends BasicTask implements UploadProtocol {

    /**
     * 路径
     */
    private String url;
    /**
     * 文件参数列表*
     */
    private List<NameValuePair> files = new LinkedList<>();

    /**
     * Sum of all increments so far, which is the value the listener is given.
     */
    private long progress;

    /**
     * False until onResponse sees a 2xx status.
     */
    private boolean success;

    private OnProgressChangedListener onProgressChangedListener;

    public SimpleUploadTask() {

    }

    public SimpleUploadTask(String url) {
        this.url = url;
    }

    @Override
    public List<NameValuePair> getFiles() {
        return files;
    }

    /**
     * 添加上传文件
     */
    public void addFile(String param, String path) {
        addFile(param, new File(path));
    }

    /**
     * 添加上传文件
     */
    public void addFile(String param, File file) {
        // Only the path is stored, so the file is not checked or opened here.
        files.add(new NameValuePair(param, file.getPath()));
    }

    @Override
    public void onStartRequest() {

    }

    @Override
    public void onEndRequest() {

    }

    @Override
    public void onStart(long totalSize) {
        if (onProgressChangedListener != null)
            onProgressChangedListener.onStart(totalSize);
    }

    @Override
    public void onProgressChanged(long increaseSize) {
        // Example: increments of 1000 and then 500 report 1000 and then 1500.
        progress += increaseSize;
        if (onProgressChangedListener != null)
            onProgressChangedListener.onProgressChanged(progress);
    }

    @Override
    public void onComplete() throws Exception {
        // Reports false if onResponse never ran or the status was not 2xx.
        if (onProgressChangedListener != null)
            onProgressChangedListener.onComplete(success);
    }


    /**
     * @see Response#isSuccessful()
     */
    @Override
    public void onResponse(Response response) throws Exception {
        // A null response leaves success unchanged, and the body is not read.
        if (response != null)
            success = response.isSuccessful();
    }

    /**
     * 设置上传文件进度监听器
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Does nothing; the listener is told through onComplete().
     */
    @Override
    public void onComplete(boolean success) throws Exception {
    }
}
