/*
 * Requests upload configuration for one local file from a fixed server path and parses the JSON
 * reply into a ResponseBean of OssBean. The constructor fills both the form parameter (the file's
 * name) and the file list that the UploadProtocol side reads, so each instance serves one file.
 * Upload progress callbacks are forwarded to a listener that is set separately and is optional;
 * with no listener they are dropped.
 */
package com.ixrorel.app.library.network.task;

import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.UploadProtocol;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class OssConfigTask extends FormTask<OssBean> implements UploadProtocol {

    /**
     * Returned as is by getFiles; holds one entry keyed "file" whose value is the file's path, not
     * its contents.
     */
    private List<NameValuePair> files = new LinkedList<>();

    private OnProgressChangedListener onProgressChangedListener;

    @Override
    protected String getPath() {
        return "/upload/getUploadConfig";
    }

    public OssConfigTask(File file) {
        files.add(new NameValuePair("file", file.getPath()));
        addParams("fileName", file.getName());
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
        // Gson builds an OssBean inside the ResponseBean rather than a generic map.
        Type type = new TypeToken<ResponseBean<OssBean>>() {
        }.getType();
        // The parsed result lands in the inherited responseBean field; malformed JSON throws out
        // of this method.
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    public List<NameValuePair> getFiles() {
        return files;
    }

    @Override
    public void onStart(long length) {
        // Each forwarder checks for null because setting a listener is optional.
        if (onProgressChangedListener != null)
            onProgressChangedListener.onStart(length);
    }

    @Override
    public void onProgressChanged(long increase) {
        if (onProgressChangedListener != null)
            onProgressChangedListener.onProgressChanged(increase);
    }

    @Override
    public void onComplete(boolean complete) throws Exception {
        if (onProgressChangedListener != null)
            onProgressChangedListener.onComplete(complete);
    }

    @Override
    public void onComplete() throws Exception {
        super.onComplete();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }
}
