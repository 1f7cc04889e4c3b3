/*
 * Carries a system-level action, logout or application exit, as an int that the Action IntDef
 * constrains at compile time. The value is set once in the constructor and only read afterwards.
 */
package com.ixrorel.basic.bean.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 系统相关事件
 */
public class SystemEventBean {

    @IntDef({Action.LOGOUT, Action.EXIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {

        /**
         * 登出
         */
        int LOGOUT = 0x0001;

        /**
         * 退出应用
         */
        int EXIT = 0x0002;

    }

    private @Action
    int action;

    public SystemEventBean(@Action int action) {
        this.action = action;
    }

    public @Action int getAction() {
        return action;
    }

}
