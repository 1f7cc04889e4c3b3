/*
 * Adds file upload to a request to the app's own server. Callers collect files as parameter-name
 * and path pairs, and progress calls keep a running byte total for an optional progress listener.
 * On completion the normal response listener runs first, then the progress listener learns whether
 * the server's result counted as success.
 */
package com.ixrorel.basic.net.task;

import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.UploadProtocol;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class SimpleUploadInternalTask<T> extends BasicInternalTask<T> implements UploadProtocol {

    /**
     * Files are kept as name and path pairs in the order they were added; the same name may appear
     * more than once.
     */
    private List<NameValuePair> files = new LinkedList<>();

    private long progress;

    private OnProgressChangedListener onProgressChangedListener;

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
        // Increments are summed, so the listener always gets the total so far rather than the
        // latest chunk.
        progress += increaseSize;
        if (onProgressChangedListener != null)
            onProgressChangedListener.onProgressChanged(progress);
    }

    @Override
    public void onComplete() throws Exception {
        // The base class reports to its response listener first and may create the placeholder
        // failure bean checked below.
        super.onComplete();
        if (onProgressChangedListener != null)
            onProgressChangedListener.onComplete(getResponse() != null && (getResponse().getResult() == 1 || getResponse().getResult() == 10000));
    }

    /**
     * 设置上传文件进度监听器
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    @Override
    public void onComplete(boolean success) throws Exception {
    }
}
