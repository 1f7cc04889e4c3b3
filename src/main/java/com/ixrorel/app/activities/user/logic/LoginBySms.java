/*
 * SMS-code login strategy: it expects exactly three strings (mobile, country, verification code)
 * and starts LoginBySmsTask with them as given. The MemberBean or the server's failure message
 * goes to the result listener. The request's subscription is added to the caller's
 * CompositeDisposable, and the object argument is not read.
 */
package com.ixrorel.app.activities.user.logic;

import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.network.user.LoginBySmsTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 验证码登陆逻辑
 */
public class LoginBySms implements OnLoginProcessListner {

    private static final int PARSMS = 3;
    private String mStringMobile;
    private String mStringCountry;
    private String mStringVerifyCode;


    @Override
    public void onLoginProcess(CompositeDisposable compositeDisposable,
                               OnLoginResultListner mResultListner,
                               Object object,
                               String... pParems) {
        // A wrong count fails only when a listener is given; otherwise it returns silently.
        if (pParems.length != PARSMS) {
            if (mResultListner != null)
                mResultListner.onLoginFail("您输入的参数有误");
            return;
        }

        mStringMobile = pParems[0];
        mStringCountry = pParems[1];
        mStringVerifyCode = pParems[2];

        LoginBySmsTask loginBySmsTask = new LoginBySmsTask();
        loginBySmsTask.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {

            @Override
            public void onSuccess(MemberBean data) {
                // The listener is used without a null check, so it must be non-null once the count
                // passes.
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

        loginBySmsTask.start(mStringMobile, mStringCountry, mStringVerifyCode);
        compositeDisposable.add(HttpClient.getInstance().startRequest(loginBySmsTask));


    }


}
