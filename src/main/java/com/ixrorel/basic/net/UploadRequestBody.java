/*
 * Wraps another RequestBody and reports each chunk written to the network sink to an optional
 * listener. Content type and length come unchanged from the wrapped body; only writeTo places
 * CountingSink between the wrapped body and the real sink.
 */
package com.ixrorel.basic.net;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 可监听上传进度的 RequestBody，每写出一块数据回调一次本次写出的字节数
 */
public class UploadRequestBody extends RequestBody {

    private final RequestBody requestBody;

    private final UploadDataListener listener;

    public UploadRequestBody(RequestBody requestBody, UploadDataListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink sits under a new buffer, so the wrapped body writes into the buffer
        // and the buffer passes chunks down to CountingSink.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        requestBody.writeTo(bufferedSink);
        // Without this flush, bytes still held in the local buffer would never reach the real sink
        // or be counted.
        bufferedSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Runs only after the delegate write returns without throwing, so a failed write is
            // never reported as progress.
            if (listener != null)
                listener.onProgress(byteCount);
        }
    }

    /**
     * 上传进度监听
     */
    public interface UploadDataListener {
        /**
         * @param progress 本次写出的字节数（增量）
         */
        void onProgress(long progress);
    }
}
