/*
 * Fetches recording tips from the creak recordTips endpoint and parses them into a
 * ResponseDataBean of RecordTipsBean, kept in the inherited responseBean.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.record.RecordTipsBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 *  获取录音 TIPS
 */
public class GetRecordTipsTask extends FormTask<ResponseDataBean<RecordTipsBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the nested generic type available at runtime for
        // Gson.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<RecordTipsBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/recordTips";
    }
}
