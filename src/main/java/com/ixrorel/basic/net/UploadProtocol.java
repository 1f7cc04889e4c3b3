package com.ixrorel.basic.net;

import java.util.List;

import okhttp3.Response;

/**
 * Upload task; its progress events come from UploadRequestBody while the body is written.
 */
public interface UploadProtocol extends Request, OnProgressChangedListener {


    /**
     * 收到  Response
     *
     * @param response Response
     * @throws Exception 处理失败时抛出
     */
    void onResponse(Response response) throws Exception;

    /**
     * 完成任务后的切换的线程
     *
     * @throws Exception 处理失败时抛出
     */
    void onComplete() throws Exception;

    /**
     * 获取 文件列表
     *
     * @return List<NameValuePair>
     */
    List<NameValuePair> getFiles();
}
