/*
 * Reports an app lifecycle change to the server as one status form field, and ignores the reply
 * body.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;

import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 设备上报
 */
public class DeviceReportTask extends FormTask {

    public DeviceReportTask(@Status int status) {
        // The status goes as decimal text, so GO_BACKGROUND is sent as "1".
        addParams("status", String.valueOf(status));
    }

    /**
     * 新打开
     */
    public final static int NEW_OPEN = 0;
    /**
     * 切换到后台
     */
    public final static int GO_BACKGROUND = 1;
    /**
     * 切换到前台
     */
    public final static int GO_FOREGROUND = 2;
    /**
     * 退出
     */
    public final static int GO_EXIT = 3;

    /**
     * Kept in source only, so the annotation is gone at runtime and checks nothing when the
     * constructor runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * Left empty: the body is not read and this task never sets responseBean.
     */
    @Override
    protected void onRequestResult(Reader reader) throws Exception {

    }

    @Override
    protected String getPath() {
        return "/user/device/report";
    }
}
