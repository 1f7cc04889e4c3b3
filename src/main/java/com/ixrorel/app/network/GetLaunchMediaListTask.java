/*
 * Requests the launch media list, and parses a ResponseBean wrapping a ResponseDataBean of
 * LaunchMediaBean from the response reader.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.LaunchMediaBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取启动声音列表
 */
public class GetLaunchMediaListTask extends FormTask<ResponseDataBean<LaunchMediaBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The TypeToken captures the two-level generic type, so Gson fills in LaunchMediaBean
        // items rather than untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<LaunchMediaBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/app/launch/getMediaList";
    }
}
