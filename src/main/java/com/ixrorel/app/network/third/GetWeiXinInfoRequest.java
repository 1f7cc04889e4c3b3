/*
 * Loads a WeChat user's profile from the userinfo endpoint. start submits a lambda to
 * ThreadOffice's default executor; getRequest builds a MemberBean from the JSON into the shared
 * bean field, then messages handler, which passes it to onFinish on the Handler's thread.
 */
package com.ixrorel.app.network.third;

import android.os.Handler;
import android.os.Message;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.utils.ThreadOffice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取个人微信资料
 */
public abstract class GetWeiXinInfoRequest extends BaseThirdRequest {

    private MemberBean bean;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onFinish(bean);
            return false;
        }
    });

    public void start(String accessToken, String openid) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("access_token", accessToken));
        params.add(new NameValuePair("openid", openid));
        ThreadOffice.getDefault().submit(() -> getRequest(params));
    }


    private void getRequest(List<NameValuePair> list) {
        try {
            @SuppressWarnings("SpellCheckingInspection") String response = getResponse("https://api.weixin.qq.com/sns/userinfo", list);
            // A failed call returns an empty string, so parsing throws and bean keeps its earlier
            // value, null on a first run.
            JSONObject inf = new JSONObject(response);
            bean = new MemberBean();
            CoverBean coverBean = new CoverBean(inf.optString("headimgurl"));
            bean.setAvatar(coverBean);
            bean.setNickname(inf.optString("nickname"));
            // sex is copied as the number in the reply; optInt gives 0 when it is missing or not
            // numeric, unlike the QQ request, which maps text to 1 or 2.
            bean.setSex(inf.optInt("sex"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Always reached, so callers get onFinish even when bean is null.
        handler.sendEmptyMessage(0);
    }

    /**
     * 结束的回调
     *
     * @param bean
     */
    public abstract void onFinish(MemberBean bean);

}
