/*
 * An immutable holder for one request's signing output. Every value is fixed by the constructor
 * and exposed only through getters, with no setters.
 */
package com.ixrorel.basic.bean;

/**
 * 请求签名结果，由 native 的 Encrypt.getInfo 创建（通过下面的构造方法）
 * code 10000 表示签名成功；key、trace、signature、p、s 分别成为请求头 si、ti、sk、p、s
 */
public class HttpEncryptionBean {

    private int code;
    /**
     * 签名所用密钥的编号
     */
    private String key;
    /**
     * 本次请求的追踪号
     */
    private String trace;
    /**
     * 签名
     */
    private String signature;
    /**
     * 设备信息（含 accessToken）的编码
     */
    private String p;
    /**
     * secret 参数（JSON）的编码，没有时为 null
     */
    private String s;

    /**
     * Native code finds this constructor by its parameter types and order, so changing the
     * signature here means changing that side as well.
     */
    public HttpEncryptionBean(int code, String key, String trace, String signature, String p, String s) {
        this.code = code;
        this.key = key;
        this.trace = trace;
        this.signature = signature;
        this.p = p;
        this.s = s;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getTrace() {
        return trace;
    }

    public String getSignature() {
        return signature;
    }

    public String getP() {
        return p;
    }

    public String getS() {
        return s;
    }
}
