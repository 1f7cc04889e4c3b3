/*
 * Password login: start puts the mobile, country and password pairs in the form through
 * addSParams, and the reply is parsed into a ResponseBean with the MemberBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 用户密码登录
 */
public class LoginByPwTask extends FormTask<MemberBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<MemberBean>> typeToken = new TypeToken<ResponseBean<MemberBean>>() {
        };
        // The anonymous TypeToken keeps MemberBean as the data type that Gson fills.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    /**
     * Only adds the pairs; nothing in this method sends the request, so the task still has to be
     * run afterwards.
     */
    public void start(String mobile, String country, String password) {
//        mobile	是	手机号
//        country	是	所在地区代号
//        password	是	密码
        addSParams("mobile", mobile);
        addSParams("country", "86");
        addSParams("password", String.valueOf(password));
    }

    @Override
    protected String getPath() {
        return "/user/login/password";
    }
}
