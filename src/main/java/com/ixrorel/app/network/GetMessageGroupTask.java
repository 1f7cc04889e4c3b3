/*
 * Requests the message group list and parses the JSON reply into the inherited responseBean, as a
 * ResponseBean holding a ResponseDataBean of MessageGroupBean entries.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.MessageGroupBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetMessageGroupTask extends FormTask<ResponseDataBean<MessageGroupBean>> {

    public GetMessageGroupTask(boolean autoLogin) {
        super(autoLogin);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full nested generic type, which Gson needs
        // because erasure would otherwise drop the MessageGroupBean element type.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MessageGroupBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/message/message/getGroupList";
    }
}
