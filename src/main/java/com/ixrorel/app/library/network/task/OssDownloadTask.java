/*
 * Downloads a URL into a given file from an OkHttp response, skipping the transfer when the file
 * already exists and its MD5 matches the server's Content-MD5 header. onResponse writes the body
 * in chunks of up to 4096 bytes, feeds onStart and onProgressChanged, and records the outcome in
 * isSuccess. The no-argument onComplete then passes that flag to the listener, so it is meaningful
 * only after onResponse has run. The listener receives running totals, not chunk sizes.
 */
package com.ixrorel.app.library.network.task;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixrorel.basic.net.DownloadProtocol;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.BasicTask;
import com.ixrorel.basic.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class OssDownloadTask extends BasicTask implements DownloadProtocol {

    public interface DownloadListener extends OnProgressChangedListener {
        void onStart(String url, File file);

        void onDeleteHistory(boolean su);
    }

    protected File file;
    protected String url;
    /**
     * Bytes written so far; onProgressChanged adds to it and hands the sum to the listener, e.g.
     * chunks of 4096 and 1000 report 4096 then 5096.
     */
    protected long progress;
    protected DownloadListener listener;
    /**
     * Stays false for an unsuccessful response, a failed delete or a hash mismatch after download.
     */
    private boolean isSuccess = false;


    public OssDownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(long length) {
        if (null != listener)
            listener.onStart(length);
    }

    @Override
    public void onProgressChanged(long increase) {
        progress += increase;
        if (listener != null)
            listener.onProgressChanged(progress);
    }

    @Override
    public void onResponse(Response response) throws Exception {
        // Announced before the response is checked, so the listener hears it even when the request
        // fails.
        if (null != listener)
            listener.onStart(url, file);


        if (response != null && response.isSuccessful() && response.body() != null) {
            String MD5Base64 = response.header("content-md5");
            String decodeMd5 = null;
            if (!TextUtils.isEmpty(MD5Base64)) {
                // The header carries the raw digest in Base64; it is turned into lowercase hex so
                // it can be compared with MD5.file as strings.
                byte[] io = Base64.decode(MD5Base64, Base64.DEFAULT);
                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : io) {
                    // Masking with 0xFF stops negative bytes sign-extending: byte -1 gives "ff",
                    // not "ffffffff"; byte 10 gives "a", which the loop below pads to "0a".
                    String hex = Integer.toHexString(b & 0xFF);
                    while (hex.length() < 2) {
                        hex = "0" + hex;
                    }
                    stringBuilder.append(hex);
                }
                decodeMd5 = stringBuilder.toString();
            }

            boolean isFile = file.exists();

            // Without the header no check is possible, so an existing file is simply overwritten.
            if (isFile && decodeMd5 != null && decodeMd5.length() > 0) {
                if (decodeMd5.equals(MD5.file(file.getPath()))) {
                    // A matching file counts as success without any bytes read, so the listener
                    // gets no onStart or progress calls.
                    isSuccess = true;
                    Log.e(getClass().getName(), "已经存在了");
                    return;
                } else {
                    // A stale file is removed first; if deletion fails the method returns and
                    // isSuccess stays false.
                    boolean success = file.delete();
                    if (listener != null) {
                        Log.e(getClass().getName(), "re down load");
                        listener.onDeleteHistory(success);
                    }
                    if (!success) {
                        return;
                    }
                }
            }


            InputStream is = response.body().byteStream();
            OutputStream os = null;

            try {
                os = new FileOutputStream(file);
                int count;
                byte[] bytes = new byte[4096];
                // OkHttp reports -1 here when the server sends no length, and listeners receive
                // that value as is.
                onStart(response.body().contentLength());
                while ((count = is.read(bytes)) != -1) {
                    os.write(bytes, 0, count);
                    os.flush();
                    onProgressChanged(count);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Checks the written file against the header; on a mismatch the file is kept but the
            // task reports failure.
            if (decodeMd5 != null && decodeMd5.length() > 0 && !decodeMd5.equals(MD5.file(file.getPath()))) {
                return;
            }
            isSuccess = true;
        }
    }

    @Override
    public void onComplete() throws Exception {
        if (listener != null)
            listener.onComplete(isSuccess);
    }


    @Override
    public void onComplete(boolean done) throws Exception {

    }

    @Override
    public String getUrl() {
        return url;
    }
}
