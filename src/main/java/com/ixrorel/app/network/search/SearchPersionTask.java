/*
 * Searches users through the user search endpoint and parses the results into a ResponseDataBean
 * of UserBean, kept in the inherited responseBean.
 */
package com.ixrorel.app.network.search;

import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 *  搜索用户
 */
public class SearchPersionTask extends FormTask<ResponseDataBean<UserBean>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UserBean>>>() {
        }.getType();
        // The result is stored without any post-processing, so null data or a null list reaches
        // callers unchanged.
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/user/search/users";
    }
}
