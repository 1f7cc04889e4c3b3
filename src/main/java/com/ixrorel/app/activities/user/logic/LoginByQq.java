/*
 * QQ login strategy. It reads the extras openid, token and unionId from the Intent passed as
 * object; these are the same keys QQAuthActivity returns. It then fetches the QQ profile through
 * QQRegistManager and posts that profile to LoginByThirdTask with type "2". The result listener
 * receives the MemberBean, the server's failure message, or a fixed message when the profile fetch
 * fails. The subscription joins the caller's CompositeDisposable.
 */
package com.ixrorel.app.activities.user.logic;

import android.content.Intent;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.manager.register.QQRegistManager;
import com.ixrorel.app.network.user.LoginByThirdTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

import io.reactivex.disposables.CompositeDisposable;

/**
 * QQ登陆逻辑
 */
public class LoginByQq implements OnLoginProcessListner {

    private Intent intent;

    private static final int PARSMS = 1;
    private static final String TYPE = "2";

    @Override
    public void onLoginProcess(CompositeDisposable compositeDisposable, OnLoginResultListner mResultListner, Object object, String... pParems) {

        // Null or any non-Intent object fails here, reported only when a listener is given.
        if (!(object instanceof Intent)) {
            if (mResultListner != null)
                mResultListner.onLoginFail("您输入的参数有误");
            return;
        }

        intent = (Intent) object;
        String stringOpenId = intent.getStringExtra("openid");
        String stringToken = intent.getStringExtra("token");
        String stringUnionId = intent.getStringExtra("unionId");
        QQRegistManager qqRegistManager = new QQRegistManager();
        qqRegistManager.setOnQQBackListener(new QQRegistManager.OnQQBackListener() {
            @Override
            public void onQqBackSuccess(String stringInfo, int stringGender, String stringToken, String stringOpenid, String stringUid, CoverBean coverBean, String stringNick) {
                // The profile callback carries the same disposable and listener into the actual
                // login request.
                loginByQq(compositeDisposable, mResultListner, stringInfo, stringGender, stringToken, stringOpenid, stringUid, coverBean, stringNick);
            }

            @Override
            public void onQqBackFaild() {
                mResultListner.onLoginFail("获取QQ用户信息失败");
            }

            @Override
            public void onComplete() {

            }
        });
        // Argument order is openid, unionId, token, unlike the order the extras were read.
        qqRegistManager.getQQInfo(stringOpenId, stringUnionId, stringToken);

    }


    private void loginByQq(CompositeDisposable compositeDisposable,
                           OnLoginResultListner mResultListner,
                           String stringInfo, int stringGender,
                           String stringToken, String stringOpenid,
                           String stringUid, CoverBean coverBean,
                           String stringNick) {
        LoginByThirdTask loginByThirdTask = new LoginByThirdTask();
        loginByThirdTask.addParams("uid", stringUid);
        loginByThirdTask.addParams("openId", stringOpenid);
        loginByThirdTask.addParams("nick", stringNick);
        loginByThirdTask.addParams("type", TYPE);
        loginByThirdTask.addParams("token", stringToken);
        loginByThirdTask.addParams("gender", String.valueOf(stringGender
                == 1 && stringGender == 2 ? 0 : stringGender));
        loginByThirdTask.addParams("headface", coverBean.getB());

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

        // All request fields come from addParams above; no start() call is made before the request
        // runs.
        compositeDisposable.add(HttpClient.getInstance().startRequest(loginByThirdTask));
    }

}
