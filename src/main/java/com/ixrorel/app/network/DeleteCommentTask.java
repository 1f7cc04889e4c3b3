/*
 * Comment-deletion request. onRequestResult reads the reply into the inherited responseBean as a
 * raw ResponseBean, so Gson parses any data field into its default untyped values.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 删除评论
 */
public class DeleteCommentTask extends FormTask<ResponseBean> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/interaction/comment/delete";
    }
}
