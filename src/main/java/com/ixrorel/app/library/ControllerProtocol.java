package com.ixrorel.app.library;

/**
 * 宿主页面提供给列表项、控制器的能力
 */
public interface ControllerProtocol {

    /**
     * 是否已登录
     *
     * @param jump 未登录时是否跳转到登录页
     */
    boolean isLogin(boolean jump);
}
