/*
 * Requests cover category titles for a script text, and parses the response envelope holding a
 * list of strings into responseBean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 按脚本内容获取背景图的分类标题；参数 text
 */
public class GetCoverTitlesTask extends FormTask<List<String>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken keeps the nested generic type that erasure would drop, so Gson
        // builds a List<String>.
        Type type = new TypeToken<ResponseBean<List<String>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/photo/titles";
    }
}
