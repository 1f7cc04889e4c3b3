/*
 * Logs the member out. It captures the request headers while the task is being built, returns that
 * same list from every later getHeaders call, and parses the reply as a raw ResponseBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.net.NameValuePair;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.List;

public class LogoutTask extends FormTask<ResponseBean> {

    // Settings forget the member right after starting this task: its headers, with the token, are made now.
    private final List<NameValuePair> headers = super.getHeaders();

    @Override
    public List<NameValuePair> getHeaders() {
        // Always returns the list taken at construction, so header changes made afterwards, such
        // as a cleared token, never reach this request.
        return headers;
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean> typeToken = new TypeToken<ResponseBean>() {
        };
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/login/logout";
    }
}
