/*
 * Receives either the logged-in MemberBean or a displayable failure message.
 */
package com.ixrorel.app.activities.user.logic;

import com.ixrorel.app.library.bean.MemberBean;

/**
 * 登陆结果接口
 */
public interface OnLoginResultListner {
    void onLoginSuccess(MemberBean model);
    void onLoginFail(String msg);
}
