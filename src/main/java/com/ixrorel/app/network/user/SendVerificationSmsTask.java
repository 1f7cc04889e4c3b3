/*
 * Builds a form request for the /user/secure/sendSms endpoint and parses its JSON reply with Gson
 * into the inherited responseBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class SendVerificationSmsTask extends FormTask<ResponseBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/user/secure/sendSms";
    }

    /**
     * Adds five form fields: the phone argument is sent under the mobile key, and the numeric
     * codes become decimal strings, so businessType 3 is sent as "3".
     */
    public void start(String phone,String mobile,int businessType,int templateCode, String ydcode){
        addParams("mobile",phone);
        addParams("country", "86");//电话前标号
        addParams("businessType", String.valueOf(businessType));
        addParams("templateCode", String.valueOf(templateCode));
        addParams("ydCode", String.valueOf(ydcode));
    }

}
