package com.ixrorel.basic.net;

/**
 * Progress callbacks for transfers; the unit is bytes for uploads.
 */
public interface OnProgressChangedListener {

    /**
     * 开始传输,传输前告知客户端需要传输的数据总量大概有多少
     *
     * @param total 任务的大概总量
     */
    void onStart(long total);

    /**
     * 进度回调
     *
     * @param progress 当前进度
     */
    void onProgressChanged(long progress);

    /**
     * 传输结束
     *
     * @param success 任务是否成功
     */
    void onComplete(boolean success) throws Exception;
}
