/*
 * Fetches the recording configuration as a single RecordConfigBean from the getCreakConfig
 * endpoint.
 */
package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.record.RecordConfigBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 录音配置
 */
public class RecordConfigTask extends FormTask<RecordConfigBean> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The payload is a single object, so the type is ResponseBean<RecordConfigBean> with no
        // ResponseDataBean list layer.
        Type type = new TypeToken<ResponseBean<RecordConfigBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getCreakConfig";
    }
}
