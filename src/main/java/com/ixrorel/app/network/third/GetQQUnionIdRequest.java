/*
 * Asks the QQ me endpoint for the union id behind an access token. The worker thread strips the
 * callback wrapper, reads unionid into mUnionId, then signals handler so onFinish gets that value
 * on the Handler's thread.
 */
package com.ixrorel.app.network.third;

import android.os.Handler;
import android.os.Message;

import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.utils.ThreadOffice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 获取unionid
public abstract class GetQQUnionIdRequest extends BaseThirdRequest {

    private String mUnionId;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onFinish(mUnionId);
            return false;
        }
    });

    public void start(String access_token) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("access_token", access_token));
        params.add(new NameValuePair("unionid", "1"));
        ThreadOffice.getDefault().submit(new Runnable() {
            @Override
            public void run() {
                getRequest(params);
            }
        });
    }


    /**
     * 获取unionid，响应形如 callback( ... )
     *
     * @param list
     */
    private void getRequest(List<NameValuePair> list) {
        try {
            String response = getResponse("https://graph.qq.com/oauth2.0/me", list);
            // Drops the 9 characters of callback( and the last character, so
            // callback({"unionid":"u"}) becomes {"unionid":"u"}; an empty response throws here and
            // mUnionId keeps its old value.
            response = response.substring("callback(".length(), response.length() - 1);
            JSONObject infor = new JSONObject(response);
            // optString yields an empty string, not null, when unionid is absent.
            mUnionId = infor.optString("unionid");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Placed after the try so onFinish is reached on success and on failure.
        handler.sendEmptyMessage(0);
    }

    /**
     * 结束的回调
     */
    public abstract void onFinish(String unionId);
}
