/*
 * Keeps the logged-in member, the local configuration and the plug controller in static fields, so
 * every caller shares one copy whatever ViewModel instance exists. The member is loaded lazily
 * from the user cache under "member", replaced by login and reset by logout, and isLogin reads it
 * through getDefault. The configuration is read once from the system cache under "local_config".
 */
package com.ixrorel.app.library.dao;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.ixrorel.app.library.bean.LocalConfigBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.util.PlugController;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.cache.UserDefaults;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.Gson;

public class CurrentData extends ViewModel {

    // 当前登录用户信息
    private static MemberBean memberBean = null;
    // 系统运行配置
    private static LocalConfigBean localConfigBean = null;
    // 插件控制器
    private static PlugController plugController = null;

    /**
     * default是java的关键字
     * 获得上次登录的用户信息
     * 判断用户信息是否存在不限于是否有token
     */
    public static synchronized MemberBean getDefault() {
        // The cache is read only while the field is null; after logout it holds an empty bean, so
        // this returns that bean without reading the cache.
        if (memberBean == null) {
            // 读取缓存
            String jsonStr = UserDefaults.getInstance().getValue("member", "{}");
            try {
                memberBean = GsonUtil.createGson().fromJson(jsonStr, MemberBean.class);
            } catch (Exception e) {
                // Unparsable cached JSON is overwritten with an empty object so later loads do not
                // fail again, and an empty bean is used instead.
                UserDefaults.getInstance().setValue("member", "{}");
                memberBean = new MemberBean();
                e.printStackTrace();
            }
        }
        return memberBean;
    }

    /**
     * 判断用户是否登录
     */
    public static boolean isLogin() {
        // A member counts as logged in only when its display id is non-empty and is not the
        // literal string "null"; the access token is not checked.
        return getDefault() != null &&
                !TextUtils.isEmpty(getDefault().getDisplayId()) &&
                !getDefault().getDisplayId().equals("null");
    }

    /**
     * 用户登录
     */
    public static void login(MemberBean member) {
        // A new member without an access token keeps the token of the member currently held.
        if (member != null&&TextUtils.isEmpty(member.getAccessToken())){
            member.setAccessToken(memberBean.getAccessToken());
        }
        memberBean = member;
        DeviceBean.getInstance().setAccessToken(memberBean.getAccessToken());
        // The member is stored with a plain Gson instance, while getDefault parses it with
        // GsonUtil's configured one.
        UserDefaults.getInstance().setValue("member", new Gson().toJson(member));
    }

    /**
     * 当前账号退出登录
     */
    public static void logout() {
        memberBean = new MemberBean();
        DeviceBean.getInstance().setAccessToken(null);
        UserDefaults.getInstance().remove("member");
    }

    public static synchronized LocalConfigBean getLocalConfig() {
        if (localConfigBean == null) {
            String jsonStr = SystemDefaults.getInstance().getValue("local_config", "{}");
            localConfigBean = GsonUtil.createGson().fromJson(jsonStr, LocalConfigBean.class);
        }
        return localConfigBean;
    }

    public static synchronized PlugController plug() {
        if (plugController == null) {
            plugController = new PlugController();
        }
        return plugController;
    }
}
