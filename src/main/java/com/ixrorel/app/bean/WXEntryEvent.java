/*
 * Carries one authorization result; only code has a getter, so type is never read through this
 * class.
 */
package com.ixrorel.app.bean;

/**
 * 微信回调事件
 * WXEntryActivity 收到微信授权结果后发出，code 为空表示用户取消
 */
public class WXEntryEvent {

    private int type;
    private String code;

    public WXEntryEvent(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
