/*
 * Requests recommended essays from the text recommendList endpoint and parses the JSON into
 * ResponseBean<ResponseDataBean<EssayBean>>, kept in the inherited responseBean.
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
 * 获取文章推荐
 */
public class GetEssayRecommendTask extends FormTask<ResponseDataBean<EssayBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // Gson needs the full generic type here; with a raw ResponseBean the list items would come
        // back as untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<EssayBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/material/text/recommendList";
    }
}
