/*
 * Requests the message list from the message service and parses the JSON reply into the inherited
 * responseBean, as a ResponseBean wrapping a ResponseDataBean of MessageDetailBean items.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class GetMessageGroupDetailtask extends FormTask<ResponseDataBean<MessageDetailBean>> {

    /**
     * The autoLogin flag goes unchanged to the FormTask constructor, and no form parameters are
     * added here.
     */
    public GetMessageGroupDetailtask(boolean autoLogin) {
        super(autoLogin);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<MessageDetailBean>>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/message/message/getMessageList";
    }
}
