/*
 * Searches sound effects and parses the results as MusicBean items. It then tags every item with
 * TYPE_EFFECT, because effect and music results share the same bean class.
 */
package com.ixrorel.app.network.search;

import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 搜索音效
 */
public class SearchEffectTask extends FormTask<ResponseDataBean<MusicBean>> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MusicBean>>>() {
        }.getType();
        // After parsing, the tagging loop runs only when the response, its data and its list are
        // all non-null. Otherwise responseBean is left exactly as Gson built it.
        responseBean = GsonUtil.createGson().fromJson(reader, type);
        // 下载服务按类型选择音频地址
        if (responseBean != null && responseBean.getData() != null && responseBean.getData().getList() != null)
            for (MusicBean musicBean : responseBean.getData().getList()) musicBean.setType(MusicBean.TYPE_EFFECT);
    }

    @Override
    protected String getPath() {
        return "/material/effect/search";
    }
}
