/*
 * Requests suggestions for music searches from the music search_tips endpoint and parses them into
 * a ResponseDataBean of TipBean.
 */
package com.ixrorel.app.network.search;

import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取音乐搜索提示
 */
public class GetMusicTipTask extends FormTask<ResponseDataBean<TipBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TipBean>>>() {
        }.getType();
        // The parsed result is stored in the inherited responseBean without any post-processing,
        // so null data reaches callers unchanged.
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/music/search_tips";
    }
}
