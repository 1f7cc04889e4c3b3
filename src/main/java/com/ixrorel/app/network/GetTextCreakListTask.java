/*
 * Requests the works that share one text, and picks between two endpoints by the original flag;
 * either way the response is parsed as ResponseDataBean<CreakBean> inside ResponseBean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取同一文本下的作品列表；参数 textId、page、limit。original 为 true 时只取原创作品
 */
public class GetTextCreakListTask extends FormTask<ResponseDataBean<CreakBean>> {

    private final boolean original;

    /**
     * isRefresh goes to the base task unchanged. original is fixed for the task's whole life, so a
     * task never switches endpoint.
     */
    public GetTextCreakListTask(boolean isRefresh, boolean original) {
        super(isRefresh);
        this.original = original;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CreakBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return original ? "/ixrorel/creak/getOriginalCreakList" : "/ixrorel/creak/getCreakListByText";
    }
}
