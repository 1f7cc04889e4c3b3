/*
 * Sends a dig request for one piece of content, identified by business, content and target user.
 * The reply is parsed with Object as its data type.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MakeLoveTask extends FormTask<Object> {

    public MakeLoveTask(String businessId, String contentId, String toUserId, long viewTime) {
        addParams("businessId", businessId);
        addParams("contentId", contentId);
        addParams("toUserId", toUserId);
        // The long is sent as its decimal text, so a viewTime of 1500 becomes the parameter value
        // "1500".
        addParams("viewTime", String.valueOf(viewTime));
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);

    }

    @Override
    protected String getPath() {
        return "/interaction/dig/dig";
    }
}
