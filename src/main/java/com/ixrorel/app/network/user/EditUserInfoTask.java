/*
 * Sends a profile edit: setParams copies the chosen fields into the form, and the reply is parsed
 * into a ResponseBean holding a MemberBean.
 */
package com.ixrorel.app.network.user;

import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.Map;

/**
 * 编辑用户资料
 */
public class EditUserInfoTask extends FormTask<MemberBean> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        TypeToken<ResponseBean<MemberBean>> typeToken = new TypeToken<ResponseBean<MemberBean>>() {
        };
        // The TypeToken carries the full generic type so Gson builds a MemberBean for data instead
        // of a map.
        responseBean = GsonUtil.createGson().fromJson(reader, typeToken.getType());
    }

    /**
     * nickname		否	昵称
     * avatarUrlId	否	头像 url id
     * birthday		否	生日
     * sex			否	性别 1：男，2：女
     * signature	否	个性签名
     * @param map
     */
    public void setParams(Map<String,String> map){
        // A null or empty map adds nothing; otherwise each entry becomes one form pair in the
        // map's iteration order, which a HashMap leaves unfixed.
        if (map!=null&&map.size()>0){
            for (Map.Entry<String,String> entry:map.entrySet()){
                addParams(entry.getKey(),entry.getValue());
            }
        }
    }

    @Override
    protected String getPath() {
        return "/user/profile/modify";
    }
}
