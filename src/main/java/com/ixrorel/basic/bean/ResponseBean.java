/*
 * A generic response envelope filled through its setters or fields; T is the payload type a given
 * request expects. It only holds data: checking result against the success codes is left to
 * whoever reads it.
 */
package com.ixrorel.basic.bean;

/**
 * 服务器返回的数据外壳 {result, msg, errMsg, expireTime, data}
 */
public class ResponseBean<T> {

    /**
     * 结果码：1 或 10000 为成功
     */
    private int result;

    private String msg;

    private String errMsg;

    /**
     * 数据有效期（秒）
     */
    private long expireTime;

    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
