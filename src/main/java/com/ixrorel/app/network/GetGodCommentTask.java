/*
 * Fetches the hot comment for a content id, and both constructors send businessId 60000. It can
 * also hold back completion by a fixed delay after parsing.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetGodCommentTask extends FormTask<CommentBean> {

    /**
     * The delay is in milliseconds, as passed to Thread.sleep. Zero, the default left by the
     * one-argument constructor, means no wait.
     */
    private long delay;

    public GetGodCommentTask(String contentId) {
        addParams("contentId", contentId);
        addParams("businessId", "60000");
    }

    public GetGodCommentTask(String contentId, long delay) {
        this.delay = delay;
        addParams("contentId", contentId);
        addParams("businessId", "60000");
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<CommentBean>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);

        // The sleep blocks the thread running onRequestResult after responseBean is already set.
        // An interrupt throws out of this method.
        if (delay > 0) {
            Thread.sleep(delay);
        }
    }

    @Override
    protected String getPath() {
        return "/interaction/comment/getHotComment";
    }
}
