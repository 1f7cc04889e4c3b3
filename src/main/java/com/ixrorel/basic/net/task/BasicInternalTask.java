/*
 * Base for requests to the app's own server. It builds the URL from scheme, host and path,
 * supplies headers and parameters, and hands a successful reply's body to the subclass's
 * onRequestResult. onComplete then judges the outcome from responseBean and reports to the
 * ResponseListener: onComplete(refresh) first, then one of onSuccess or onFailure. Secret
 * parameters are kept in a separate, lazily created map beside the ordinary ones.
 */
package com.ixrorel.basic.net.task;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.ConfigConstant;
import com.ixrorel.basic.net.InternalHeader;
import com.ixrorel.basic.net.NameValuePair;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * 内部的网络请求
 */
public abstract class BasicInternalTask<T> extends BasicTask {
    /**
     * Shared by every instance and subclass, and built once by GsonUtil.createGson.
     */
    protected static final Gson gson = GsonUtil.createGson();
    /**
     * Result code treated as success in onComplete, along with the value 1; any other result goes
     * to onFailure.
     */
    private static final int CODE_SUC = 10000;
    private ResponseListener<T> listener;
    /**
     * Passed unchanged to listener.onComplete and has no other effect here; defaults to false.
     */
    private boolean refresh;
    /**
     * Read by onComplete to choose success or failure; if it is still null at that point, a
     * placeholder failure bean takes its place.
     */
    protected ResponseBean<T> responseBean;
    /**
     * secret请求参数
     * addSParams(String name, String value);  方法可添加该类型参数
     */
    private Map<String, String> secretParams;

    public BasicInternalTask() {
    }

    public BasicInternalTask(boolean refresh) {
        this.refresh = refresh;
    }

    public BasicInternalTask(ResponseListener<T> listener) {
        this.listener = listener;
    }

    public BasicInternalTask(boolean refresh, ResponseListener<T> listener) {
        this.refresh = refresh;
        this.listener = listener;
    }

    public void setListener(ResponseListener<T> listener) {
        this.listener = listener;
    }

    /*构建请求的scheme*/
    protected String getScheme() {
        return ConfigConstant.SCHEME;
    }

    /*构建请求的host*/
    protected String getHost() {
        return ConfigConstant.HOST;
    }

    /**
     * 构建请求的path*
     */
    protected abstract String getPath();

    /**
     * 获取请求地址*
     */
    @Override
    public String getUrl() {
        // Joins the three parts with nothing between them, so each part must carry its own
        // separators: a scheme ending in "://", a host with no trailing slash and a path starting
        // with "/" join into a complete URL. The locale has no effect on plain %s.
        return String.format(Locale.CHINA, "%s%s%s", getScheme(), getHost(), getPath());
    }

    @Override
    public void onResponse(Response response) throws Exception {
        // A non-2xx status or a missing body becomes an IOException carrying the status code, so
        // onRequestResult only sees a successful reply's body.
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("服务器错误：" + response.code());
        }
        // The body is passed on as a character stream, and whatever the subclass stores in
        // responseBean decides the outcome in onComplete.
        onRequestResult(response.body().charStream());
    }

    /**
     * 数据请求成功
     */
    protected abstract void onRequestResult(Reader reader) throws Exception;


    /**
     * 获得服务器返回结果的bean
     */
    public ResponseBean<T> getResponse() {
        return responseBean;
    }


    /**
     * 返回请求头数据
     */
    @Override
    public List<NameValuePair> getHeaders() {
        return new InternalHeader().getHeaders(this);
    }

    /**
     * 全部请求完成处理*
     */
    @Override
    public void onComplete() throws Exception {
        // Without a listener nothing is reported and no placeholder bean is made, so getResponse
        // may stay null.
        if (listener == null)
            return;
        // Runs before onSuccess or onFailure, whatever the outcome.
        listener.onComplete(refresh);
        // If no bean was stored, the request is reported as a failure with result -101 and a
        // server-busy message.
        if (responseBean == null) {
            responseBean = new ResponseBean<>();
            responseBean.setResult(-101);
            responseBean.setMsg("对不起，服务器忙!");
        }
        // Only 10000 and 1 count as success; for example, a bean with result 0 leads to
        // onFailure(0, msg), and onSuccess is skipped.
        if (responseBean.getResult() != CODE_SUC && responseBean.getResult() != 1) {
            listener.onFailure(responseBean.getResult(), responseBean.getMsg());
            return;
        }
        listener.onSuccess(responseBean.getData());
    }

    /**
     * 请求完成监听*
     */
    public interface ResponseListener<T> {

        void onSuccess(T data);

        void onFailure(int result, String msg);

        default void onComplete(boolean refresh) {

        }
    }

    /**
     * Makes all three callbacks optional, so an implementation overrides only the ones it uses.
     */
    public interface DefaultResponseListener<T> extends ResponseListener<T> {

        @Override
        default void onSuccess(T data) {
        }

        @Override
        default void onFailure(int result, String msg) {
        }
    }

    /**
     * 添加网络请求参数
     */
    @Override
    public void addParams(String name, String value) {
        // An empty or null name, or a null value, is dropped silently; an empty value is still
        // added.
        if (TextUtils.isEmpty(name) || value == null)
            return;
        // On API 21 and older the value is URL-encoded here with the platform default charset
        // before reaching BasicTask; on newer versions it is passed through unchanged.
        super.addParams(name, Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ? URLEncoder.encode(value) : value);
    }

    /**
     * 添加secret请求参数
     * name 参数名称
     * value 参数值
     */
    public void addSParams(String name, String value) {
        if (TextUtils.isEmpty(name) || value == null)
            return;
        // The map is created on first use, so getSParams returns null until a secret parameter has
        // been added.
        if (secretParams == null)
            secretParams = new ArrayMap<>();
        // A repeated name replaces the earlier value.
        secretParams.put(name, value);
    }

    public Map<String, String> getSParams() {
        return secretParams;
    }

}
