/*
 * Feedback request. The constructors turn a business id, target user, content id and a
 * FeedbackBean into form parameters. onRequestResult parses the reply as a ResponseBean carrying a
 * String.
 */
package com.ixrorel.app.network;

import android.support.annotation.IntDef;

import com.ixrorel.app.bean.FeedbackBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

public class FeedbackTask extends FormTask<Object> {

    /**
     * Business ids sent as businessId: 90000 through 90003 for SUGGEST, CREAK, USER and COMMENT.
     */
    public static final int SUGGEST = 90000;
    public static final int CREAK = 90001;
    public static final int USER = 90002;
    public static final int COMMENT = 90003;

    /**
     * The IntDef has source retention, so only lint checks that callers pass one of the four
     * constants; at runtime any int is accepted.
     */
    @IntDef(value = {SUGGEST, CREAK, USER, COMMENT,})
    @Retention(RetentionPolicy.SOURCE)
    @interface Business {
    }

    public FeedbackTask(@Business int businessId, String toUserId, String contentId) {
        this(businessId, toUserId, contentId, null, null, null);
    }

    public FeedbackTask(@Business int businessId, String toUserId, String contentId, String category, String content, String images) {
        addParams("businessId", String.valueOf(businessId));
        addParams("toUserId", toUserId);
        addParams("contentId", contentId);

        // The content parameter holds the whole FeedbackBean as JSON text. The short constructor
        // builds that bean from three nulls.
        addParams("content", GsonUtil.createGson().toJson(new FeedbackBean(category, content, images)));
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<String>>() {
        }.getType();

        responseBean = GsonUtil.createGson().fromJson(reader, type);
    }

    @Override
    protected String getPath() {
        return "/interaction/feedback/feedback";
    }
}
