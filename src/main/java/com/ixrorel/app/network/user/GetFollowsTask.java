/*
 * Loads the list of followed users, with the same reply shape as the fans request: ResponseBean
 * over ResponseDataBean over UserBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取关注用户列表
 */
public class GetFollowsTask extends FormTask<ResponseDataBean<UserBean>> {

    public GetFollowsTask(boolean isRefresh) {
        // Passes isRefresh straight to FormTask; nothing here reads it.
        super(isRefresh);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken preserves the nested generic type, so list items come back as
        // UserBean objects.
        TypeToken<ResponseBean<ResponseDataBean<UserBean>>> typeToken = new TypeToken<ResponseBean<ResponseDataBean<UserBean>>>() {
        };
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/relation/getFollows";
    }
}
