/*
 * WeChat login in two phases. jumpWx creates and registers the IWXAPI once, checks that WeChat is
 * installed and supports the SDK, then sends a SendAuth request for snsapi_userinfo.
 * onLoginProcess takes exactly one string, passes it to WXTokenRequest, then fetches the profile
 * through WXRegistManager using the returned openid, unionid and access token. Finally it posts
 * the profile to LoginByThirdTask with type "3". Outcomes reach the result listener, except that a
 * null or wrong-sized parameter array returns without any callback.
 */
package com.ixrorel.app.activities.user.logic;

import android.content.Context;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.WXAccessTokenBean;
import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.manager.register.WXRegistManager;
import com.ixrorel.app.network.third.WXTokenRequest;
import com.ixrorel.app.network.user.LoginByThirdTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.module.share.Constants;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 微信登陆逻辑
 */
public class LoginbyWx implements OnLoginProcessListner {

    private static final String TYPE = "3";

    //微信登陆
    private IWXAPI api;

    /**
     * 微信登陆
     */
    public void jumpWx(Context context) {
        // Created lazily on first use and kept in the field, built from the application context so
        // it doesn't hold the calling activity.
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.WE_CHAT_APP_ID);
            api.registerApp(Constants.WE_CHAT_APP_ID);
        }
        // 判断是否安装的微信
        if (!api.isWXAppInstalled()) {
            UIToast.show(context, R.string.sns_weixin_uninstall);
            return;
        }

        // 判断是否支持微信API
        if (api.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
            UIToast.show(context, R.string.sns_weixin_version_low);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Appending the current time makes each request's state differ.
        req.state = "ixrorel" + System.currentTimeMillis();
        api.sendReq(req);
    }

    @Override
    public void onLoginProcess(CompositeDisposable compositeDisposable, OnLoginResultListner resultListner, Object extra, String... pParams) {

        // Returns silently: the result listener is never called for bad input.
        if (pParams == null || pParams.length != 1) {
            return;
        }

        new WXTokenRequest() {
            @Override
            public void onFinish(boolean result, WXAccessTokenBean message) {
                // A failed token exchange (false result or null bean) reports the same fixed
                // message as a failed profile fetch.
                if (result && message != null) {
                    WXRegistManager wxRegistManager = new WXRegistManager();
                    wxRegistManager.setOnWXBackListener(new WXRegistManager.OnWXBackListener() {
                        @Override
                        public void onWeixinBackSuccess(String info, int gender, String token, String openid, String uid, CoverBean bean, String nick) {
                            loginByWx(compositeDisposable, resultListner, info, gender, token, openid, uid, bean, nick);
                        }

                        // A failed profile fetch here is reported to the result listener.
                        @Override
                        public void onWeixinBackFaild() {
                            resultListner.onLoginFail("登录失败，是试试其他方式登录");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    // Argument order is openid, unionid, access token, taken from the token
                    // response.
                    wxRegistManager.getWXInfo(message.getOpenid(), message.getUnionid(), message.getAccess_token());

                } else {
                    resultListner.onLoginFail("登录失败，是试试其他方式登录");
                }
            }
        }.start(pParams[0]);
    }


    private void loginByWx(CompositeDisposable compositeDisposable, OnLoginResultListner
            mResultListner, String info, int gender, String token, String openid, String uid,
                           CoverBean bean, String nick) {
        LoginByThirdTask loginByThirdTask = new LoginByThirdTask();
        loginByThirdTask.addParams("uid", uid);
        loginByThirdTask.addParams("openId", openid);
        loginByThirdTask.addParams("nick", nick);
        loginByThirdTask.addParams("type", TYPE);
        loginByThirdTask.addParams("token", token);
        loginByThirdTask.addParams("gender", String.valueOf(gender
                == 1 && gender == 2 ? 0 : gender));
        loginByThirdTask.addParams("headface", bean.getB());

        loginByThirdTask.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onSuccess(MemberBean data) {
                mResultListner.onLoginSuccess(data);

            }

            @Override
            public void onFailure(int code, String message) {
                mResultListner.onLoginFail(message);
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        // Request fields come only from addParams; the subscription joins the caller's disposable.
        compositeDisposable.add(HttpClient.getInstance().startRequest(loginByThirdTask));


    }

}
