/*
 * Loads the works a given user has published, sending their display id and reading CreakBean items
 * in a ResponseDataBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 获取用户发布的作品
 */
public class GetUserCreaksTask extends FormTask<ResponseDataBean<CreakBean>> {

    /**
     * 获取用户发布的作品
     *
     * @param displayId 用戶Id
     */
    public GetUserCreaksTask(boolean isRefresh, String displayId) {
        // Java requires the super call first, so displayId is added only after FormTask is built
        // with isRefresh.
        super(isRefresh);
        //displayId      是      用户DisplayId
        addParams("displayId", displayId);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The nested TypeToken makes Gson create CreakBean items instead of maps.
        TypeToken<ResponseBean<ResponseDataBean<CreakBean>>> typeToken = new TypeToken<ResponseBean<ResponseDataBean<CreakBean>>>() {
        };
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        // The path sits under /ixrorel/creak rather than the /user prefix the other user tasks
        // use.
        return "/ixrorel/creak/getUserCreakList";
    }
}
