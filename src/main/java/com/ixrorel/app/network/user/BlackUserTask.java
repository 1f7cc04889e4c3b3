/*
 * Blocks a user: the constructor puts their display id in the form as displayBlackId, and the
 * reply is read as a ResponseBean carrying an Integer.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 拉黑用户
 */
public class BlackUserTask extends FormTask<Integer> {

    /**
     * 拉黑用户
     *
     * @param displayId
     */
    public BlackUserTask(String displayId) {
        // displayBlackId	是	用户DisplayId
        addParams("displayBlackId", displayId);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<Integer>> typeToken = new TypeToken<ResponseBean<Integer>>() {
        };
        // Gson fills the inherited responseBean from the reader; a parse error propagates, since
        // the method declares throws Exception.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/relation/black";
    }
}
