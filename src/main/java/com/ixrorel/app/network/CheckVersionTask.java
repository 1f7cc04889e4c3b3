/*
 * Version-check request. onRequestResult parses the reply into the inherited responseBean as a
 * ResponseBean carrying a CheckVersionBean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CheckVersionBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CheckVersionTask extends FormTask<CheckVersionBean> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the generic arguments that erasure would drop, so
        // Gson can build the nested bean.
        Type type = new TypeToken<ResponseBean<CheckVersionBean>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/app/version/checkVersion";
    }
}
