/*
 * Request that deletes a creation. The reply is parsed into the inherited responseBean as a
 * ResponseBean carrying an Integer, matching the FormTask type argument. getPath names the
 * endpoint.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 删除创作
 */
public class DeleteCreateTask extends FormTask<Integer> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Integer>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/deleteCreak";
    }
}
