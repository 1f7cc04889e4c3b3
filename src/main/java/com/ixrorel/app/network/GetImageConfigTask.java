package com.ixrorel.app.network;

import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Requests the upload configuration and parses it into an OssBean (another version's ImageScidBean);
 * the constructor passes no autoLogin flag and adds no form parameters.
 */
public class GetImageConfigTask extends FormTask<OssBean> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to
        // deserialize the wrapper together with its payload.
        Type type = new TypeToken<ResponseBean<OssBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/upload/getUploadConfig";
    }
}
