/*
 * Queries new-message counts and parses the reply's data as a map from string keys to integer
 * counts. With no constructor of its own, the class relies on FormTask's no-argument constructor.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

public class GetMessageNumberTask extends FormTask<Map<String, Integer>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // A count too large for an int makes Gson throw, and the exception leaves onRequestResult.
        Type type = new TypeToken<ResponseBean<Map<String, Integer>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/message/message/queryNewMessage";
    }
}
