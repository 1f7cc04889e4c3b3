/*
 * Requests essay search suggestions from the text searchTips endpoint and parses them into a
 * ResponseDataBean of TipBean, kept in the inherited responseBean.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 *  文章搜索提示
 */
public class EssaySearchTipsTask extends FormTask<ResponseDataBean<TipBean>> {


    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // Each call builds a new TypeToken that captures the nested generic type, so Gson can
        // create typed TipBean items.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TipBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/text/searchTips";
    }
}
