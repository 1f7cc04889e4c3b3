package com.ixrorel.app.permission;

/**
 * PermissionActivity 的权限申请结果回调
 */
public interface PermissionCallback {

    /**
     * 全部权限已授权
     */
    void onGranted();

    /**
     * 权限被拒绝
     */
    void onDenied(String permission);

    /**
     * 权限被拒绝且不再询问
     */
    void onNeverAskAgain(String permission);
}
