/*
 * Sends one JSON string as a blocking HTTP POST to the report endpoint described by
 * SendActionTask, with the headers InternalHeader builds for that task. A single OkHttpClient is
 * built once and reused for every call. It speaks only HTTP/1.1 and has 15-second connect, write
 * and read timeouts.
 */
package com.ixrorel.statistics.wrap;

import android.text.TextUtils;

import com.ixrorel.basic.net.ConfigConstant;
import com.ixrorel.basic.net.InternalHeader;
import com.ixrorel.basic.net.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class Reporter {

    private OkHttpClient mOkHttpClient;

    Reporter() {
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        //初始化OkHttpClient
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .protocols(protocols)
                .build();

    }

    /**
     * 上传数据
     *
     * @param data json数据
     * @return Response
     * @throws IOException 请求失败
     */

    Response post(String data) throws IOException {
        // The task gives the host and path, and InternalHeader builds the headers from it.
        SendActionTask task = new SendActionTask();
        // 获取请求头
        List<NameValuePair> headers = new InternalHeader().getHeaders(task);
        // 拼装Request
        Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("%s%s%s", ConfigConstant.SCHEME, task.getHost(), task.getPath()))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data));
        if (headers != null) {
            for (NameValuePair header : headers) {
                String name = header.getName();
                // A header whose name or value is null or empty is skipped rather than added.
                if (TextUtils.isEmpty(name)) continue;
                String value = header.getValue();
                if (TextUtils.isEmpty(value)) continue;
                requestBuilder.addHeader(name, value);
            }
        }
        Request request = requestBuilder.build();
        // Runs on the calling thread; the caller owns the returned Response and must close it.
        return mOkHttpClient.newCall(request).execute();
    }
}
