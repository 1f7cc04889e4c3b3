/*
 * Unfollows a user: the constructor sends their display id as displayFollowId, and the reply is
 * read as a ResponseBean with an Integer.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

/**
 * 取消关注用户
 */
public class MakeFollowCutTask extends FormTask<Integer> {

    /**
     * 取消关注用户
     *
     * @param displayFollowId
     */
    public MakeFollowCutTask(String displayFollowId) {
        // displayFollowId	是	用户DisplayId
        addParams("displayFollowId", displayFollowId);
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<Integer>> typeToken = new TypeToken<ResponseBean<Integer>>() {
        };
        // The TypeToken keeps Integer as the data type, so Gson gives a number there rather than a
        // generic object.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    @Override
    protected String getPath() {
        return "/user/relation/unFollow";
    }
}
