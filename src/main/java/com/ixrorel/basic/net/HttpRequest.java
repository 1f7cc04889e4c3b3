/*
 * Thin OkHttp wrapper that builds GET, form POST and multipart POST requests from name/value lists
 * and executes them synchronously. Each instance owns one OkHttpClient, built in init from its
 * connect, write and read timeouts in seconds, so the timeouts are fixed once the object is
 * constructed. Header and parameter pairs with an empty name or value are skipped, except in the
 * multipart path, which checks only names for text parts and headers. Every method returns the raw
 * Response, and the caller is responsible for closing it.
 */
package com.ixrorel.basic.net;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    private OkHttpClient client;

    /**
     * These 15-second defaults apply when the no-argument constructor is used.
     */
    private int connectTimeout = 15;
    private int readTimeout = 15;
    private int writeTimeout = 15;

    public HttpRequest() {
        init();
    }

    /**
     * Parameters come in connect, write, read order, so new HttpRequest(5, 10, 18000) means an
     * 18000s read timeout.
     */
    public HttpRequest(int connectTimeout, int writeTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
        init();
    }

    private synchronized void init() {

        //创建OkHttpClient对象的Builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时时间
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);

        client = builder.build();
    }

    /**
     * get 方法
     *
     * @param httpURL       get 地址
     * @param headerParams  请求的头部参数
     * @param requestParams 拼接到地址上的查询参数
     * @return Response
     * @throws IOException 网络异常
     */
    public Response get(String httpURL, List<NameValuePair> headerParams, List<NameValuePair> requestParams) throws IOException {
        // Query values are URL-encoded as UTF-8 before being appended; pairs whose name or value is
        // empty are skipped.
        StringBuilder builder = new StringBuilder();
        // With a null or empty list the URL is used unchanged and no '?' is added.
        if (requestParams != null && requestParams.size() > 0) {
            builder.append(httpURL);
            builder.append("?");
            for (NameValuePair nameValuePair : requestParams) {
                String key = nameValuePair.getName();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(nameValuePair.getValue()))
                    continue;
                builder.append(key);
                builder.append("=");
                // URLEncoder turns spaces into '+', which is rewritten to %20, so 'a b' becomes
                // a%20b; keys are appended as given, without encoding.
                builder.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8").replace("+", "%20"));
                builder.append("&");
            }
            // Removes the trailing '&', or the '?' itself when every pair was skipped; params a=1
            // and b=2 give url?a=1&b=2, and all-skipped params give plain url.
            builder.deleteCharAt(builder.length() - 1);
            httpURL = builder.toString();
        }
        return get(httpURL, headerParams);
    }

    /**
     * get 方法
     *
     * @param httpURL      get 地址
     * @param headerParams 请求的头部参数
     * @return Response
     * @throws IOException 网络异常
     */
    public Response get(String httpURL, List<NameValuePair> headerParams) throws IOException {
        // A null or empty URL fails with IOException before any request is built.
        if (TextUtils.isEmpty(httpURL))
            throw new IOException("请求地址不能为空");
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(httpURL);
        if (headerParams != null) {
            for (NameValuePair param : headerParams) {
                String key = param.getName();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(param.getValue()))
                    continue;
                // addHeader keeps earlier values, so a name that repeats in the list is sent as
                // repeated headers.
                builder.addHeader(key, param.getValue());
            }
        }

        return execRequest(builder.build());
    }

    /**
     * post 方法
     *
     * @param httpURL       post 地址
     * @param headerParams  请求的头部参数
     * @param requestParams 请求的body 参数
     * @return Response
     * @throws IOException 网络异常
     */
    public Response post(String httpURL,
                         List<NameValuePair> headerParams,
                         List<NameValuePair> requestParams) throws IOException {
        // A null or empty list still produces an empty form body, so the request is always a POST.
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        if (requestParams != null) {
            for (NameValuePair param : requestParams) {
                String key = param.getName();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(param.getValue()))
                    continue;
                paramsBuilder.add(key, param.getValue());
            }
        }
        RequestBody requestBody = paramsBuilder.build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // The URL goes straight to OkHttp, whose builder throws IllegalArgumentException for a
        // malformed one.
        builder.url(httpURL);
        builder.post(requestBody);
        if (headerParams != null) {
            for (NameValuePair param : headerParams) {
                String key = param.getName();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(param.getValue()))
                    continue;
                builder.addHeader(key, param.getValue());
            }
        }
        return execRequest(builder.build());
    }

    /**
     * Builds a multipart form from text parts and then one part per file that exists, reporting
     * upload progress through listener.
     */
    public Response post(String httpURL,
                         List<NameValuePair> headerParams,
                         List<NameValuePair> requestParams,
                         List<NameValuePair> files,
                         OnProgressChangedListener listener) throws IOException {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // 非文件类参数
        if (requestParams != null && requestParams.size() > 0) {
            for (NameValuePair nameValuePair : requestParams) {
                if (TextUtils.isEmpty(nameValuePair.getName()))
                    continue;
                // Only an empty name skips a text part; an empty value is still sent.
                requestBodyBuilder.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        // 文件类参数
        if (files != null) {
            // Sums the sizes of the files that are actually attached: files of 2048 and 1024 bytes
            // give onStart(3072), and a missing file adds nothing.
            long totalByte = 0;
            for (NameValuePair nameValuePair : files) {
                String key = nameValuePair.getName();
                // Each value in files is treated as a file path.
                File file = new File(nameValuePair.getValue());
                if (TextUtils.isEmpty(key) || !file.exists())
                    continue;
                totalByte += file.length();
                // Wrapping the body in UploadRequestBody passes its progress on to
                // listener.onProgressChanged.
                requestBodyBuilder.addFormDataPart(key, file.getName(), new UploadRequestBody(
                        RequestBody.create(MediaType.parse(file.getName()), file),
                        new UploadRequestBody.UploadDataListener() {
                            @Override
                            public void onProgress(long progress) {
                                if (listener != null)
                                    listener.onProgressChanged(progress);
                            }
                        }));
            }
            // onStart fires while the body is being built, before anything is sent, and only when
            // files is non-null.
            if (listener != null)
                listener.onStart(totalByte);
        }

        MultipartBody requestBody = requestBodyBuilder.build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpURL).post(requestBody);
        if (headerParams != null) {
            for (NameValuePair param : headerParams) {
                String key = param.getName();
                // Headers here skip only empty names, not empty values.
                if (TextUtils.isEmpty(key))
                    continue;
                builder.addHeader(key, param.getValue());
            }
        }
        return execRequest(builder.build());
    }

    private Response execRequest(okhttp3.Request request) throws IOException {
        // execute blocks the calling thread until the response arrives or a timeout expires.
        return client.newCall(request).execute();
    }
}
