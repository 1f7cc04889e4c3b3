/*
 * Third-party login: posts to the open-login path and reads a ResponseBean with a MemberBean; no
 * form pairs are added in this class.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 第三方授权登录
 */
public class LoginByThirdTask extends FormTask<MemberBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // Gson fills responseBean, and the TypeToken keeps MemberBean as the data type.
        TypeToken<ResponseBean<MemberBean>> typeToken = new TypeToken<ResponseBean<MemberBean>>() {
        };
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/login/open";
    }
}
