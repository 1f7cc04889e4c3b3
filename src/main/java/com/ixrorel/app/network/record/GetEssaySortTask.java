/*
 * Requests the list of essay categories from the text categorys endpoint and parses it into a
 * ResponseDataBean of EssaySortBean.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.record.EssaySortBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取文章分类
 */
public class GetEssaySortTask extends FormTask<ResponseDataBean<EssaySortBean>> {

    /**
     * The flag goes unchanged to the FormTask constructor, which decides its effect.
     */
    public GetEssaySortTask(boolean isRequestParameter) {
        super(isRequestParameter);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<EssaySortBean>>>() {
        }.getType();
        // If parsing fails, the exception thrown by fromJson propagates out of onRequestResult, as
        // its throws clause allows.
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/text/categorys";
    }
}
