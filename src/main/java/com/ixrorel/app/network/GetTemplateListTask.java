/*
 * Requests the material template list, and parses a ResponseBean wrapping a ResponseDataBean of
 * NewTemplateBean from the response reader.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.NewTemplateBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取素材模板列表；参数 businessId
 */
public class GetTemplateListTask extends FormTask<ResponseDataBean<NewTemplateBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // Gson needs this full nested type, because a plain class literal would lose
        // NewTemplateBean to erasure.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<NewTemplateBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/template/getList";
    }
}
