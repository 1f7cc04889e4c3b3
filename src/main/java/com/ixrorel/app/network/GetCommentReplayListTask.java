/*
 * Loads the list from the getReplayCommentList endpoint and parses it into a page of CommentBean,
 * like the comment list. It has no constructor of its own, so it relies on FormTask's no-argument
 * one.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetCommentReplayListTask extends FormTask<ResponseDataBean<CommentBean>> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CommentBean>>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/interaction/comment/getReplayCommentList";
    }
}
