/*
 * Loads the blocked-user list as a page of UserBean. The isRefresh flag goes straight to the
 * FormTask constructor, and the parsed ResponseBean is stored in the inherited responseBean.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetBlacksTask extends FormTask<ResponseDataBean<UserBean>> {
    public GetBlacksTask(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The TypeToken keeps the nested generic arguments so Gson can build the UserBean entries.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UserBean>>>() {}.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/user/relation/getBlacks";
    }
}
