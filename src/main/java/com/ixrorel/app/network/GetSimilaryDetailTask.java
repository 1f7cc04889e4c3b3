/*
 * Requests originality details for one work and parses them as ResponseBean<SimilaryDetailBean>;
 * only the path and target type differ from the other form tasks.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.SimilaryDetailBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取作品所用文本的原创信息（参与人数、作品数、文本）；参数 creakId
 */
public class GetSimilaryDetailTask extends FormTask<SimilaryDetailBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The TypeToken keeps the generic argument, so Gson builds a SimilaryDetailBean.
        Type type = new TypeToken<ResponseBean<SimilaryDetailBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getSimilaryDetail";
    }
}
