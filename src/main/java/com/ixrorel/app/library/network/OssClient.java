/*
 * Uploads a file in two steps on a background executor: a GET through OssConfigTask fetches upload
 * settings for a business id, then a multipart POST sends the file with those settings to the
 * returned host. getObservable builds the task and the chain, and upload subscribes to it and
 * calls the task's onComplete on the Android main thread. The one task object travels through both
 * steps and carries the listeners, the response and the result, which the second step overwrites
 * on failure. One shared instance holds the HttpRequest used for the first step.
 */
package com.ixrorel.app.library.network;

import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.oss.OssFileRequest;
import com.ixrorel.app.library.network.task.OssConfigTask;
import com.ixrorel.basic.net.HttpRequest;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.ThreadOffice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * oss客户端 （用于图片、音频等文件上传）
 */
public class OssClient {

    /**
     * Source-only annotation with no members, placed on businessId parameters; it does not
     * restrict the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Style {
    }

    private static OssClient instance;
    private HttpRequest httpRequest;

    public static synchronized OssClient getInstance() {
        if (instance == null) {
            instance = new OssClient();
        }
        return instance;
    }

    /**
     * Values sent as the businessId parameter of the configuration request.
     */
    public static final String IMAGE = "10001";
    public static final String M4A = "10002";

    private OssClient() {
        httpRequest = new HttpRequest();
    }

    /**
     * Subscribes at once and returns the Disposable; disposing it before emission drops the
     * main-thread onComplete call. Errors that escape the chain are only printed, so this code
     * does not call the listener in that case.
     */
    public Disposable upload(@Style String businessId,
                             File file,
                             BasicInternalTask.ResponseListener<OssBean> listener,
                             OnProgressChangedListener progressChangedListener) {
        return getObservable(businessId, file, listener, progressChangedListener)
                // 在主线程中回调
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OssConfigTask>() {
                    @Override
                    public void accept(OssConfigTask ossConfigTask) throws Exception {
                        ossConfigTask.onComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 获得网络请求订阅者对象
     *
     * @param businessId              已关联的业务标识
     * @param file                    文件对象
     * @param listener                回调监听器
     * @param progressChangedListener 进度监听器
     */
    public Observable<OssConfigTask> getObservable(@Style String businessId,
                                                   File file,
                                                   BasicInternalTask.ResponseListener<OssBean> listener,
                                                   OnProgressChangedListener progressChangedListener) {

        // The task is set up before any subscription, so calling getObservable without subscribing
        // sends nothing.
        OssConfigTask ossConfigTask = new OssConfigTask(file);
        // 添加业务标识
        ossConfigTask.addParams("businessId", businessId);
        // 进度监听
        ossConfigTask.setOnProgressChangedListener(progressChangedListener);
        // 监听器
        ossConfigTask.setListener(listener);
        // 异步任务
        return Observable.just(ossConfigTask)
                // 后台线程运行
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                // 访问网络
                .map(new Function<OssConfigTask, OssConfigTask>() {
                    @Override
                    public OssConfigTask apply(OssConfigTask data) throws Exception {

                        Response response = null;
                        try {
                            // 基本请求
                            response = httpRequest.get(data.getUrl(), data.getHeaders(), data.getParams());
                            // onResponse parses the reply into the task while the response is
                            // still open; the finally block closes it afterwards.
                            data.onResponse(response);

                        } catch (IOException e) {
                            // A network error leaves no response, which onComplete reports as a
                            // failure.
                            e.printStackTrace();
                        } finally {
                            if (response != null) {
                                try {
                                    response.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The task is passed on after an IOException as well, so the second step
                        // checks the response itself.
                        return data;
                    }
                })
                .map(new Function<OssConfigTask, OssConfigTask>() {
                    @Override
                    public OssConfigTask apply(OssConfigTask data) {
                        Response response = null;
                        try {
                            // 向OSS平台上传文件
                            if (data.getResponse() != null && data.getResponse().getResult() == 1) {
                                // 获得OSS账户配置
                                OssBean ossBean = data.getResponse().getData();
                                // 文件上传表单
                                List<NameValuePair> nameValuePairs = new ArrayList<>();
                                // The upload runs only when a parsed response with result 1
                                // exists; otherwise the task passes through unchanged and its
                                // earlier result stands. The form carries the access id, policy,
                                // signature, key and callback from the config, plus a fixed
                                // success_action_status of 200.
                                nameValuePairs.add(new NameValuePair("OSSAccessKeyId", ossBean.getAccessId()));
                                nameValuePairs.add(new NameValuePair("policy", ossBean.getPolicy()));
                                nameValuePairs.add(new NameValuePair("signature", ossBean.getSignature()));
                                nameValuePairs.add(new NameValuePair("key", ossBean.getKey()));
                                nameValuePairs.add(new NameValuePair("callback", ossBean.getCallback()));
                                nameValuePairs.add(new NameValuePair("success_action_status", "200"));
                                // 上传文件
                                Map<String, String> files = new HashMap<>();
                                // Only the first entry of the task's files is uploaded, under form
                                // field "file", and its value is used as the local path.
                                files.put("file", data.getFiles().get(0).getValue());
                                OssFileRequest fileRequest = new OssFileRequest();
                                try {
                                    // The task is passed as the upload's progress listener. doPost
                                    // returns the open Response, which the finally block below
                                    // closes.
                                    response = fileRequest.doPost(ossBean.getHost(), nameValuePairs, files, data);
                                    if (response.isSuccessful()) {
                                        // Reading the body consumes it; the text is only printed
                                        // before onComplete(true).
                                        System.out.println(response.body().string());
                                        data.onComplete(true);
                                    } else {
                                        // A non-2xx status such as 403 sets result 0 and the
                                        // message "错误HTTP:403".
                                        data.getResponse().setResult(0);
                                        data.onComplete(false);
                                        data.getResponse().setMsg("错误HTTP:" + response.code());
                                    }
                                } catch (IOException e) {
                                    // An IOException during the post changes the result to 0;
                                    // onComplete is never called here.
                                    data.getResponse().setResult(0);
                                    data.getResponse().setMsg("上传失败");
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any other exception in this step, such as one from reading the
                            // config data, also marks the task failed with result 0.
                            data.getResponse().setResult(0);
                            data.getResponse().setMsg("上传失败");
                            e.printStackTrace();
                        } finally {
                            if (response != null) {
                                try {
                                    response.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return data;
                    }
                });
    }
}
