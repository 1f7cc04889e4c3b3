/*
 * Downloads a URL into a file. onResponse copies the response body to the file in 4 KB chunks,
 * reports the expected size through onStart and a running byte total through onProgressChanged,
 * and remembers whether the copy finished. That flag is passed to the listener's onComplete when
 * the task completes.
 */
package com.ixrorel.basic.net.task;

import com.ixrorel.basic.net.DownloadProtocol;
import com.ixrorel.basic.net.OnProgressChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class SimpleDownloadTask extends BasicTask implements DownloadProtocol {

    /**
     * Running total of bytes written; the listener receives this total, not each chunk's size.
     */
    protected long progress;

    /**
     * Set only once the whole body has been copied, so it stays false on an unsuccessful reply or
     * a failed read or write.
     */
    private boolean success;

    protected String url;

    protected File file;

    protected OnProgressChangedListener listener;

    public SimpleDownloadTask() {
    }

    public SimpleDownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public void onStart(long totalSize) {
        if (listener != null)
            listener.onStart(totalSize);
    }

    @Override
    public void onProgressChanged(long increaseSize) {
        progress += increaseSize;
        if (listener != null)
            listener.onProgressChanged(progress);
    }

    @Override
    public void onResponse(Response response) throws Exception {
        // An unsuccessful or bodiless reply is ignored without an error, which leaves success
        // false.
        if (response == null || !response.isSuccessful() || response.body() == null)
            return;
        OutputStream outputStream = null;
        try {
            InputStream inputStream = response.body().byteStream();
            // Opening the stream replaces any existing content of file, which must already be set
            // by the constructor or a subclass.
            outputStream = new FileOutputStream(file);
            // 分块下载
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            // OkHttp reports -1 here when the length is unknown, and that value reaches the
            // listener unchanged.
            onStart(response.body().contentLength());
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
                // Example: if read returns 4096, 4096 and 1808 bytes, the listener sees 4096, 8192
                // and 10000.
                onProgressChanged(len);
            }
            success = true;
        } finally {
            // 关闭IO流
            if (outputStream != null) {
                try {
                    // The output is closed even when copying throws; a failure to close is printed
                    // and swallowed, while the copy's own exception still propagates.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onComplete() throws Exception {
        if (listener != null)
            listener.onComplete(success);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * 设置下载监听器
     */
    public void setListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing; the result reaches the listener through onComplete().
     */
    @Override
    public void onComplete(boolean success) throws Exception {
    }
}
