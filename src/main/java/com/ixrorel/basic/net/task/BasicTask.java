/*
 * Base class for a network task that collects request parameters in insertion order and supplies
 * no headers by default. Subclasses must handle the response in onResponse and finish in
 * onComplete, and may override the start and end hooks. print turns a response reader into one
 * string.
 */
package com.ixrorel.basic.net.task;

import android.support.annotation.NonNull;

import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.net.Request;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 网络任务基类：保存请求参数，由 HttpClient 执行
 */
public abstract class BasicTask implements Request {

    /**
     * 请求参数列表
     */
    private final List<NameValuePair> params = new ArrayList<>();

    /**
     * 添加请求参数
     */
    public void addParams(String name, String value) {
        // Duplicate names are kept as separate entries, in call order.
        params.add(new NameValuePair(name, value));
    }

    @NonNull
    @Override
    public List<NameValuePair> getParams() {
        // Returns the live list rather than a copy, so changes made through it change this task's
        // parameters.
        return params;
    }

    /**
     * 默认没有头部参数
     */
    @Override
    public List<NameValuePair> getHeaders() {
        return null;
    }

    /**
     * 请求开始前（工作线程）
     */
    public void onStartRequest() {
    }

    /**
     * 请求结束后（工作线程）
     */
    public void onEndRequest() {
    }

    /**
     * 处理服务器响应（工作线程）
     */
    public abstract void onResponse(Response response) throws Exception;

    /**
     * 请求全部完成（主线程）
     */
    public abstract void onComplete() throws Exception;

    /**
     * 读出全部内容
     */
    protected String print(Reader reader) throws IOException {
        // Reads in 1024-char chunks until read returns -1; closing the reader is left to the
        // caller.
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, len);
        }
        return builder.toString();
    }
}
