/*
 * Fetches a QQ user's profile and hands it back as a MemberBean. start builds the query pairs and
 * submits the work to ThreadOffice's default executor. getRequest runs there, fills the shared
 * bean field, then posts to handler, whose callback calls onFinish on the thread that owns the
 * Handler's Looper.
 */
package com.ixrorel.app.network.third;

import android.os.Handler;
import android.os.Message;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.basic.net.NameValuePair;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.module.share.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取QQ个人资料
 */
public abstract class GetQQInfoRequest extends BaseThirdRequest {

    private MemberBean bean;

    /**
     * new Handler(Callback) binds to the Looper of the thread building this object, so create it
     * on a thread with a Looper, usually the main one; returning false lets Handler's own
     * handleMessage run as well.
     */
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
        params.add(new NameValuePair("oauth_consumer_key", Constants.QQ_APP_ID));
        params.add(new NameValuePair("openid", openid));
        params.add(new NameValuePair("format", "json"));
        ThreadOffice.getDefault().submit(new Runnable() {
            @Override
            public void run() {
                getRequest(params);
            }
        });
    }


    private void getRequest(List<NameValuePair> list) {
        try {
            String response = getResponse("https://graph.qq.com/user/get_user_info", list);
            // getResponse gives an empty string on any failure, which makes this throw, so bean
            // keeps its earlier value (null on a first run) and onFinish still fires.
            JSONObject inf = new JSONObject(response);
            bean = new MemberBean();
            CoverBean coverBean = new CoverBean(inf.optString("figureurl_qq_1"));
            bean.setAvatar(coverBean);
            bean.setNickname(inf.optString("nickname"));
            // Only the exact text 男 gives 1; any other gender, including a missing one read as
            // empty, gives 2.
            bean.setSex("男".equals(inf.optString("gender")) ? 1 : 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * 结束的回调
     *
     * @param bean
     */
    public abstract void onFinish(MemberBean bean);
}
