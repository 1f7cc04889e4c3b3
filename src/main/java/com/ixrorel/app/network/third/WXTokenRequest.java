/*
 * Trades a WeChat authorization code for an access token. start runs startRequest on
 * ThreadOffice's executor, parses the reply with Gson into bean and sets isSuccess when a
 * non-empty access token came back. It then posts to handler so onFinish receives both on the
 * Handler's thread.
 */
package com.ixrorel.app.network.third;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixrorel.app.bean.WXAccessTokenBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.module.share.Constants;

public abstract class WXTokenRequest extends BaseThirdRequest {

    private WXAccessTokenBean bean;

    /**
     * Starts false; the worker sets it true only when bean holds a non-empty access token.
     */
    private boolean isSuccess;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onFinish(isSuccess, bean);
            // Returning true marks the message handled, so Handler's own handleMessage is skipped.
            return true;
        }
    });

    /**
     * 获取数据的URL
     *
     * @param code
     * @return
     */
    public String getRequestUrl(String code) {
        // The code is put into the query exactly as passed, and getResponse may still swap the
        // host for OPEN_API_BASE.
        return String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                Constants.WE_CHAT_APP_ID, Constants.WE_CHAT_SECRET, code);
    }


    public void start(final String code) {
        ThreadOffice.getDefault().submit(new Runnable() {
            @Override
            public void run() {
                String response = startRequest(code);
                try {
                    bean = GsonUtil.createGson().fromJson(response, WXAccessTokenBean.class);
                    // Gson returns null for an empty body, which is what getResponse yields on
                    // failure, so isSuccess then keeps its previous value.
                    if (bean != null && !TextUtils.isEmpty(bean.getAccess_token()))
                        isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 获取登录的access_token
     *
     * @return
     */
    private String startRequest(String code) {
        String response = null;
        try {
            // getResponse catches its own exceptions and returns an empty string, so a network
            // failure does not leave response null.
            response = getResponse(getRequestUrl(code), null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return response;
    }

    /**
     * 结束的回调
     */
    public abstract void onFinish(boolean isSuccess, WXAccessTokenBean wxAccessTokenBean);
}
