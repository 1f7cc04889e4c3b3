/*
 * Requests recommended users to follow and parses the reply into the inherited responseBean, as a
 * ResponseBean holding a ResponseDataBean of UserBean entries.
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

public class GetRecommandUserTask extends FormTask<ResponseDataBean<UserBean>> {

    /**
     * The autoLogin flag goes unchanged to the FormTask constructor, and no form parameters are
     * added here.
     */
    public GetRecommandUserTask(boolean autoLogin) {

        super(autoLogin);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UserBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/user/search/recommendFollows";
    }
}
