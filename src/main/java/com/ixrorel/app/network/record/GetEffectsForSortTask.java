/*
 * Fetches the essays in one category from the text getList endpoint. It sends the category id as a
 * form parameter and parses the reply into a ResponseDataBean of EssayBean.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.record.EssayBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 *  获取分类文章
 */

public class GetEffectsForSortTask extends FormTask<ResponseDataBean<EssayBean>> {

    /**
     * The id is added under "categoryId" when the task is built, so each instance is tied to one
     * category.
     */
    public GetEffectsForSortTask(String categoryId) {
        addParams("categoryId", categoryId);
    }


    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<EssayBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/text/getList";
    }
}
