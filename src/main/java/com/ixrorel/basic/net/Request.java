package com.ixrorel.basic.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Common request description shared by the task types.
 */
public interface Request {

    /**
     * 获取 Url 地址
     *
     * @return Url 地址
     */
    String getUrl();

    /**
     * 获取 头部参数列表
     *
     * @return List<NameValuePair>
     */
    @Nullable
    List<NameValuePair> getHeaders();

    /**
     * 获取参数列表
     *
     * @return List<NameValuePair>
     */
    @NonNull
    List<NameValuePair> getParams();
}
