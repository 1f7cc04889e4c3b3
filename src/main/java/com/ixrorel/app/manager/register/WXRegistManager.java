/*
 * Fetches a WeChat user's profile through GetWeiXinInfoRequest and reports it to one registered
 * listener. getWXInfo starts the request with the token and openID. A non-null member yields a
 * success call with an empty unionID, the member's sex, avatar and nickname, and the caller's
 * token, openID and uid. release drops the listener so later results are ignored.
 */
package com.ixrorel.app.manager.register;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.network.third.GetWeiXinInfoRequest;

/**
 * @desc
 * 微信登录信息管理
 */

public class WXRegistManager {

    private OnWXBackListener backListener;

    public void setOnWXBackListener(OnWXBackListener linstener){
        backListener = linstener;
    }

    public void getWXInfo(final String openID, final String uid, final String token){
        new GetWeiXinInfoRequest(){
            @Override
            public void onFinish(final MemberBean memberBean) {
                // A null member is reported through the failure callback followed by onComplete.
                if(backListener == null)
                    return;
                // Runs only when a listener is set; otherwise the result is discarded and no
                // callback fires.
                if (memberBean != null)
                    backListener.onWeixinBackSuccess("",memberBean.getSex(), token, openID, uid, memberBean.getAvatar(), memberBean.getNickname());
                else
                    backListener.onWeixinBackFaild();

                // onComplete runs after success and failure alike.
                backListener.onComplete();
            }
        }.start(token,openID);
    }

    /**
     * After release, a pending request finishes without any callback.
     */
    public void release(){
        if(backListener != null)
            backListener = null;
    }

    public interface OnWXBackListener{
        void onWeixinBackSuccess(String unionID, int sex, String token, String openID, String uid,CoverBean coverBean, String nickname);
        void onWeixinBackFaild();
        void onComplete();
    }
}
