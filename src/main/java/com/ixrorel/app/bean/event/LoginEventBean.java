/*
 * Immutable event with a single flag: true after login, false after logout.
 */
package com.ixrorel.app.bean.event;

/**
 * 登录状态改变事件
 */
public class LoginEventBean {

    private boolean login;

    public LoginEventBean(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
