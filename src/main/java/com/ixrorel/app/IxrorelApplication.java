/*
 * Fills the basic layer's global build, network and share settings when the process starts. ACRA
 * is initialised first, so crashes in the rest of this setup are captured. The server host comes
 * from a system property with a local default, and the open-API base is built from the same scheme
 * and host, so those two must be assigned first. Analytics actions are routed to Reporter, the
 * merge plugin's availability is checked through the package manager, and the saved token is
 * copied to the device bean only in the main process.
 */
package com.ixrorel.app;

import android.content.pm.PackageManager;

import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.statistics.Reporter;
import com.ixrorel.app.system.SenderFactory;
import com.ixrorel.basic.AppBuildConfig;
import com.ixrorel.basic.BasicApplication;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.log.Config;
import com.ixrorel.basic.net.ConfigConstant;
import com.ixrorel.module.share.Constants;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * 应用入口：给基础层的全局配置赋值
 * <p>
 * 服务器地址来自一个设置：系统属性 ixrorel.server（host:port），默认指向本机。
 * QQ、微信开放平台的接口也走这个地址。崩溃由 ACRA 收集，经 SenderFactory 的发送器上报。
 */
@ReportsCrashes(reportSenderFactoryClasses = SenderFactory.class)
public class IxrorelApplication extends BasicApplication {

    /**
     * 服务器地址的设置名
     */
    public static final String SERVER_PROPERTY = "ixrorel.server";

    /**
     * 合成分享插件的包名（见 BottomPanelFunctionDialog）
     */
    public static final String MERGE_PLUGIN_PACKAGE = "com.ixrorel.mergeplugin";

    @Override
    public void onCreate(boolean mainProcess, boolean firstLaunch) {
        ACRA.init(this);

        AppBuildConfig.API_VERSION_NAME = "1.0.0";
        AppBuildConfig.VERSION_NAME = "1.0.0";
        AppBuildConfig.VERSION_CODE = 1;

        ConfigConstant.SCHEME = "http://";
        ConfigConstant.HOST = System.getProperty(SERVER_PROPERTY, "127.0.0.1:8080");
        ConfigConstant.GATEWAY_VERSION = "1.0";
        // Copies the version name assigned above, so it must stay below that assignment.
        ConfigConstant.CLIENT_VERSION = AppBuildConfig.VERSION_NAME;
        ConfigConstant.PACKAGE_NAME = getPackageName();

        Constants.WE_CHAT_APP_ID = "wx_ixrorel";
        Constants.WE_CHAT_SECRET = "wx_ixrorel_secret";
        Constants.QQ_APP_ID = "qq_ixrorel";
        Constants.OPEN_API_BASE = ConfigConstant.SCHEME + ConfigConstant.HOST;

        // 统计事件交给 Reporter 上报
        Config.setAction(Reporter.getInstance(this));

        // 合成分享插件是单独安装的应用，装了才可用
        try {
            // Only whether the call throws NameNotFoundException matters here; the returned
            // package info is not used.
            getPackageManager().getPackageInfo(MERGE_PLUGIN_PACKAGE, 0);
            CurrentData.plug().share().setAvailable(true);
        } catch (PackageManager.NameNotFoundException e) {
            CurrentData.plug().share().setAvailable(false);
        }

        // 上次登录的用户，其 token 随之后的请求签名
        if (mainProcess) {
            // Other processes skip this step and never receive the token from here.
            DeviceBean.getInstance().setAccessToken(CurrentData.getDefault().getAccessToken());
        }
    }
}
