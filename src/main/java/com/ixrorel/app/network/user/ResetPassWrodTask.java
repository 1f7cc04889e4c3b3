/*
 * Posts the modify-password form and reads the reply as a raw ResponseBean; no form pairs are
 * added in this class.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

public class ResetPassWrodTask extends FormTask<ResponseBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean> typeToken = new TypeToken<ResponseBean>() {
        };
        // The raw TypeToken gives no type for data, so Gson leaves it as plain maps or values.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/secure/modifyPassword";
    }
}
