/*
 * Fetches one creak by id. The constructor adds creakId as a form parameter, and onRequestResult
 * parses the reply into a ResponseBean carrying a CreakDetailBean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CreakDetailBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetCreakDetailTask extends FormTask<CreakDetailBean> {

    public GetCreakDetailTask(String creakId) {
        addParams("creakId", creakId);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The TypeToken keeps CreakDetailBean as the data type Gson builds.
        Type type = new TypeToken<ResponseBean<CreakDetailBean>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getCreak";
    }
}
