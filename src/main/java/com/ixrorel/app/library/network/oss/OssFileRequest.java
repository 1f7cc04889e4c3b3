/*
 * Builds and sends multipart form POSTs through one OkHttpClient that all instances share. Each
 * public method adds the text fields whose names are non-empty, then a file part for each path
 * that exists, wrapping it in UploadRequestBody so writes report progress. It calls onStart with
 * the summed length before sending synchronously. doPost hands back the raw Response, while post
 * returns only the body of a successful response and throws otherwise, through execRequest.
 */
package com.ixrorel.app.library.network.oss;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.UploadRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OssFileRequest {

    // 连接超时
    private int connectTimeout = 100;
    // 写入超时
    private int writeTimeout = 100;
    // 读取超时
    private int readTimeout = 100;

    /**
     * Built by the first instance that calls init; timeouts passed to later constructors have no
     * effect once it exists.
     */
    private static OkHttpClient client;

    public OssFileRequest(int connectTimeout, int writeTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
        init();
    }

    public OssFileRequest() {
        init();
    }

    /**
     * Values are in seconds, so the defaults give 100-second connect, write and read limits.
     */
    private synchronized void init() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 连接超时
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            // 写入超时
            builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            // 读取超时
            builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            client = builder.build();
        }
    }


    /**
     * post表单请求（支持文件上传）
     *
     * @param url                     请求地址
     * @param nameValuePairs          表单参数
     * @param files                   上传文件（表单字段名 - 文件路径）
     * @param progressChangedListener 上传进度监听器
     */
    public Response doPost(String url,
                           List<NameValuePair> nameValuePairs,
                           Map<String, String> files,
                           OnProgressChangedListener progressChangedListener) throws IOException {
        // 表单
        MultipartBody.Builder builder = new MultipartBody.Builder()
                // 设置文表单形式
                .setType(MultipartBody.FORM);
        // 普通参数
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
            // Pairs with a null or empty name are skipped; values are added as given.
            for (NameValuePair item : nameValuePairs) {
                String name = item.getName();
                if (!TextUtils.isEmpty(name)) {
                    builder.addFormDataPart(name, item.getValue());
                }
            }
        }
        // 加入文件
        if (files != null) {
            long fileLength = 0L;
            // Each entry maps a form field name to a file path; paths that do not exist are
            // skipped without error and add nothing to fileLength.
            for (Map.Entry<String, String> item : files.entrySet()) {
                File file = new File(item.getValue());
                if (file.exists()) {
                    fileLength += file.length();
                    // The MIME type comes from the extension of the file URI: photo.jpg gives jpg
                    // and then image/jpeg. An unknown extension gives null, and the part is
                    // created with no media type.
                    String fileEnd = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileEnd);
                    builder.addFormDataPart(item.getKey(),
                            file.getName(),
                            new UploadRequestBody(RequestBody.create(mime == null ? null : MediaType.parse(mime), file),
                                    new UploadRequestBody.UploadDataListener() {

                                        @Override
                                        public void onProgress(long progress) {
                                            if (progressChangedListener != null) {
                                                // byteCount keeps a running total for each file, so
                                                // reported values of 4096 and then 4096 produce
                                                // callbacks of 4096 and then 8192.
                                                this.byteCount += progress;
                                                progressChangedListener.onProgressChanged(this.byteCount);
                                            }
                                        }

                                        private long byteCount;
                                    }));
                }
            }
            // onStart is called once, after all parts are built and before sending, with the total
            // length of the existing files: 100 and 50 bytes give 150, and an empty map gives 0.
            if (progressChangedListener != null) {
                progressChangedListener.onStart(fileLength);
            }
        }

        // The call runs synchronously on the calling thread. The returned Response's status is not
        // checked here, and the caller must close it.
        MultipartBody requestBody = builder.build();

        // 请求设置
        Request.Builder buidler = new Request.Builder()
                // url
                .url(url)
                // post表单请求
                .post(requestBody);

        //构造Request对象
        Request request = buidler.build();
        //通过Request创建一个Call对象
        Call call = client.newCall(request);
        //发送请求，获取服务器返回数据
        return call.execute();
    }

    /**
     * post表单请求（支持文件上传）
     *
     * @param url                     请求地址
     * @param nameValuePairs          表单参数
     * @param files                   上传文件（表单字段名 - 文件路径）
     * @param progressChangedListener 上传进度监听器
     */
    public ResponseBody post(String url,
                             List<NameValuePair> nameValuePairs,
                             Map<String, String> files,
                             OnProgressChangedListener progressChangedListener) throws IOException {
        // 表单
        MultipartBody.Builder builder = new MultipartBody.Builder()
                // 设置文表单形式
                .setType(MultipartBody.FORM);
        // 普通参数
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
            for (NameValuePair item : nameValuePairs) {
                String name = item.getName();
                if (!TextUtils.isEmpty(name)) {
                    builder.addFormDataPart(name, item.getValue());
                }
            }
        }
        // 加入文件
        if (files != null) {
            long fileLength = 0L;
            for (Map.Entry<String, String> item : files.entrySet()) {
                File file = new File(item.getValue());
                if (file.exists()) {
                    fileLength += file.length();
                    // The media type is parsed from the file name text rather than looked up by
                    // extension as in doPost.
                    builder.addFormDataPart(item.getKey(),
                            file.getName(),
                            new UploadRequestBody(RequestBody.create(MediaType.parse(file.getName()), file),
                                    new UploadRequestBody.UploadDataListener() {

                                        @Override
                                        public void onProgress(long progress) {
                                            if (progressChangedListener != null) {
                                                // Each reported value is forwarded as is, without
                                                // the running total kept in doPost.
                                                progressChangedListener.onProgressChanged(progress);
                                            }
                                        }
                                    }));
                }
            }
            if (progressChangedListener != null) {
                progressChangedListener.onStart(fileLength);
            }
        }

        MultipartBody requestBody = builder.build();

        // 请求设置
        Request.Builder buidler = new Request.Builder()
                // url
                .url(url)
                // post表单请求
                .post(requestBody);

        // execRequest turns non-2xx responses into an IOException, so a returned body always
        // belongs to a successful response.
        return execRequest(buidler.build());
    }

    /**
     * 执行HTTP请求
     *
     * @param request HTTP请求配置
     * @return HTTP请求数据
     * @throws IOException 请求异常
     */
    private ResponseBody execRequest(Request request) throws IOException {

        //通过Request创建一个Call对象
        Call call = client.newCall(request);
        //发送请求，获取服务器返回数据
        Response response = call.execute();
        //判断请求是否成功
        if (!response.isSuccessful()) {
            // On failure the body text, or the response description when there is no body, becomes
            // the exception message; the body is closed before throwing.
            ResponseBody responseBody = response.body();
            String errorMsg;
            if (responseBody != null) {
                errorMsg = responseBody.string();
                responseBody.close();
            } else {
                errorMsg = response.toString();
            }
            throw new IOException(errorMsg);
        }
        // The body is returned open; the caller must read or close it to release the connection.
        return response.body();
    }
}
