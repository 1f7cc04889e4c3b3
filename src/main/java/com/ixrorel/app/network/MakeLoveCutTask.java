/*
 * Sends an undo-dig request for one piece of content and parses the reply with Object as its data
 * type, so the data is not mapped to a specific bean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class MakeLoveCutTask extends FormTask<Object> {

    /**
     * Both IDs are added as form parameters when the task is built, in the order businessId then
     * contentId.
     */
    public MakeLoveCutTask(String businessId, String contentId) {
        addParams("businessId", businessId);
        addParams("contentId", contentId);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Object>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);

    }

    @Override
    protected String getPath() {
        return "/interaction/dig/unDig";
    }
}
