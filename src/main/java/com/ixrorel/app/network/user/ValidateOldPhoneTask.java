/*
 * Form request to /user/secure/validateMobile; onRequestResult reads the reply through Gson as a
 * ResponseBean whose type parameter is itself ResponseBean, and stores it in the inherited
 * responseBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ValidateOldPhoneTask extends FormTask<ResponseBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseBean>>(){}.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/user/secure/validateMobile";
    }

}
