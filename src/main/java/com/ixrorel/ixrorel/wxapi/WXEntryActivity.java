/*
 * Receives the WeChat SDK callback after a login authorization, forwards the result on the default
 * EventBus as a WXEntryEvent of type 100, then closes itself. handleIntent dispatches both the
 * launching intent and any later intent to onReq or onResp.
 */
package com.ixrorel.ixrorel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorel.app.bean.WXEntryEvent;
import com.ixrorel.module.share.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * This field is static, so the last authorization code outlives the activity and is shared by
     * every instance. A cancel does not clear it.
     */
    public static String code;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created and registered with the app id once per instance, before
        // handleIntent first needs it.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Constants.WE_CHAT_APP_ID);
            api.registerApp(Constants.WE_CHAT_APP_ID);
        }
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                try {
                    // The cast fails if a successful response is not an auth response. The
                    // exception is printed and no event is posted.
                    code = ((SendAuth.Resp) baseResp).code;
                    EventBus.getDefault().post(new WXEntryEvent(100, code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消时发送空 code
                EventBus.getDefault().post(new WXEntryEvent(100, null));
                break;
            // Other error codes post nothing, so listeners receive no event.
            default:
                break;
        }
        finish();
    }
}
