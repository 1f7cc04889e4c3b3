/*
 * Fetches a QQ user's profile through GetQQInfoRequest and reports it to one registered listener.
 * getQQInfo starts the request with the token and openID. When it finishes, a non-null member
 * yields a success call with an empty unionID, the member's sex, avatar and nickname, and the
 * caller's token, openID and uid. release drops the listener so later results are ignored.
 */
package com.ixrorel.app.manager.register;

import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.network.third.GetQQInfoRequest;

public class QQRegistManager {

    private OnQQBackListener backListener;


    public void setOnQQBackListener(OnQQBackListener linstener){
        backListener = linstener;
    }

    public void getQQInfo(final String openID, final String uid, final String token){
        new GetQQInfoRequest(){
            @Override
            public void onFinish(final MemberBean memberBean) {
                // A null member is reported through the failure callback followed by onComplete.
                if(backListener == null)
                    return;
                // With no listener set, no callback runs at all, not even onComplete.
                if (memberBean != null)
                    backListener.onQqBackSuccess("",memberBean.getSex(), token, openID, uid, memberBean.getAvatar(), memberBean.getNickname());
                else
                    backListener.onQqBackFaild();

                // onComplete runs after either outcome.
                backListener.onComplete();
            }
        }.start(token,openID);
    }

    public interface OnQQBackListener{
        void onQqBackSuccess(String unionID, int sex, String token, String openID, String uid, CoverBean coverBean, String nickName);
        void onQqBackFaild();

        void onComplete();
    }

    /**
     * Clearing the listener makes a request still in flight finish without any callback.
     */
    public void release(){
        if(backListener != null)
            backListener = null;
    }
}
