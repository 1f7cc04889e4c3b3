/*
 * Publishes a creak by calling the creak create endpoint and parsing the reply into a single
 * CreakBean wrapped in a ResponseBean. The id given to the constructor is only stored and read
 * back through getId.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 发布
 */

public class CreakPublishTask extends FormTask<CreakBean> {

    private String id;

    public CreakPublishTask(String id) {
        this.id = id;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type ResponseBean<CreakBean> at
        // runtime, which Gson needs in order to build the nested bean.
        Type type = new TypeToken<ResponseBean<CreakBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    public String getId() {
        return id;
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/create";
    }
}
