/*
 * Posts to the bulk follow path with no pairs of its own and keeps the reply data untyped.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 关注用户列表
 */
public class SendFollowsTask extends FormTask<Object> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<Object>> typeToken = new TypeToken<ResponseBean<Object>>() {
        };
        // Typed as Object, so Gson turns the data into maps, lists or plain values rather than a
        // bean.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/relation/follows";
    }
}
