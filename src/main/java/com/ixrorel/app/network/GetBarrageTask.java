/*
 * Fetches the barrage comment list and wraps the parsed reply one level deeper to fit its FormTask
 * type argument.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetBarrageTask extends FormTask<ResponseBean<ResponseDataBean<CommentBean>>> {
    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CommentBean>>>() {
        }.getType();

        // The result and message are copied up, and the whole parsed reply, not just its data,
        // becomes the outer bean's data. Callers therefore reach the page through
        // getData().getData().
        ResponseBean<ResponseDataBean<CommentBean>> barrage = GsonUtil.createGson().fromJson(reader, type);
        responseBean = new ResponseBean<>();
        responseBean.setResult(barrage.getResult());
        responseBean.setMsg(barrage.getMsg());
        responseBean.setData(barrage);
    }

    @Override
    protected String getPath() {
        return "/interaction/comment/getBarrageList";
    }
}
