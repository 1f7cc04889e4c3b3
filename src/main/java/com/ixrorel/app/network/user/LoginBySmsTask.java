/*
 * SMS-code login: start puts mobile, country and smsCode into the form through addParams, and the
 * reply is parsed into a ResponseBean holding a MemberBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 手机登录
 */
public class LoginBySmsTask extends FormTask<MemberBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<MemberBean>> typeToken = new TypeToken<ResponseBean<MemberBean>>() {
        };
        // The reply data becomes a MemberBean because the TypeToken keeps its generic type.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    /**
     * Only fills the form; nothing in this method sends the request, so the task must still be run
     * afterwards.
     */
    public void start(String mobile, String country, String smsCode) {
//        mobile    是    手机号
//        country   是    所在地区代号
//        smsCode   是    短信验证码
        addParams("mobile", mobile);
        addParams("country", "86");
        addParams("smsCode", String.valueOf(smsCode));
    }

    @Override
    protected String getPath() {
        return "/user/login/mobile";
    }
}
