/*
 * Creates a comment and parses the reply's data into a CommentBean inside the inherited
 * responseBean. No constructor adds parameters, so any form fields must be added elsewhere.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class SendCommentTask extends FormTask<CommentBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<CommentBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/interaction/comment/create";
    }
}
