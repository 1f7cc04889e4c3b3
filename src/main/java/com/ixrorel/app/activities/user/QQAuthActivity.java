/*
 * Runs QQ authorization with no layout of its own and returns token, openid and unionId to the
 * caller. onCreate either starts a Tencent login or, when a session is already valid, goes
 * straight to the union id lookup. The login result comes back through onActivityResult into
 * loginListener, which reads the token and openid from the JSON response and calls getUnionId.
 * getUnionId's request callback sets RESULT_OK with the three extras and finishes. The null, error
 * and cancel paths finish without setting a result, so the caller sees the default canceled
 * result.
 */
package com.ixrorel.app.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorel.app.network.third.GetQQUnionIdRequest;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.module.share.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tencent tencent = Tencent.createInstance(Constants.QQ_APP_ID, this);

        // With a session already valid no login starts; the stored token and openid are used instead.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", loginListener);
        } else {
            getUnionId(tencent.getAccessToken(), tencent.getOpenId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned data to the Tencent SDK, which reports it through loginListener;
        // without this the login callbacks are not delivered.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private IUiListener
            loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                // 返回为空登录失败
                UIToast.show(QQAuthActivity.this, "未获取到授权信息");
                finish();
                return;
            }
            // A non-null response is assumed to be a JSONObject; any other type would throw
            // ClassCastException here.
            JSONObject jsonObject = (JSONObject) response;
            try {
                // 判断是否成功
                if (jsonObject.length() == 0) {
                    UIToast.show(QQAuthActivity.this, "授权信息不正确");
                    finish();
                    // 授权成功
                } else {
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch block below.
                    String token = jsonObject.getString("access_token");
                    String openid = jsonObject.getString("openid");
                    getUnionId(token, openid);
                }
            } catch (JSONException e) {
                UIToast.show(QQAuthActivity.this, "解析授权信息失败");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            UIToast.show(QQAuthActivity.this, "授权失败");
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * token and openid are captured by the anonymous request and returned alongside the unionId it
     * resolves.
     */
    private void getUnionId(String token, String openid) {
        new GetQQUnionIdRequest() {
            @Override
            public void onFinish(String unionId) {
                Intent intent = new Intent();
                intent.putExtra("token", token);
                intent.putExtra("openid", openid);
                intent.putExtra("unionId", unionId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }.start(token);

    }

}
