package com.ixrorel.basic.net;

import okhttp3.Response;

/**
 * Download task: it gets the raw response off the main thread and then its completion on the
 * observe scheduler.
 */
public interface DownloadProtocol extends Request, OnProgressChangedListener {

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
}
