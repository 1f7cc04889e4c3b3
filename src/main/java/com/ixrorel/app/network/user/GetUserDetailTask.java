/*
 * Fetches one user's details by display id and parses the reply into a ResponseBean holding a
 * UserDetailBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.UserDetailBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取用户详情
 */
public class GetUserDetailTask extends FormTask<UserDetailBean> {

    public GetUserDetailTask(String displayId) {
        addParams("displayId", displayId);//displayId	是	用户DisplayId
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // Gson reads straight from the reader, and the TypeToken keeps UserDetailBean as the data
        // type, so a malformed body throws out of this method.
        TypeToken<ResponseBean<UserDetailBean>> typeToken = new TypeToken<ResponseBean<UserDetailBean>>() {
        };
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/profile/get";
    }
}
