/*
 * Requests essays from the text search endpoint and parses the JSON reply into
 * ResponseBean<ResponseDataBean<EssayBean>>, which is kept in the inherited responseBean.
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
 * 文章搜素和分类文章
 */
public class EssaySearchTask extends FormTask<ResponseDataBean<EssayBean>> {

    /**
     * The flag is passed unchanged to the FormTask constructor, and this class never reads it.
     */
    public EssaySearchTask(boolean isRequestParameter) {
        super(isRequestParameter);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<EssayBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/text/search";
    }
}
