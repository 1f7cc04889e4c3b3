/*
 * Base application that registers itself on EventBus and, in the main process, sets up caches,
 * encryption and device info, then calls the subclass hook and a build-type hook. onCreate fixes
 * the order: caches before the first-launch check, device info before the abstract onCreate,
 * Fresco and lifecycle callbacks after it, and initConfig last. Other processes skip the
 * main-process steps but still run both hooks. Network status events keep the shared device bean
 * current.
 */
package com.ixrorel.basic;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.bean.event.NetworkStatusEventBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.cache.UserDefaults;
import com.ixrorel.basic.fresco.FrescoConfig;
import com.ixrorel.basic.system.ApplicationStatusHandler;
import com.ixrorel.basic.utils.ChannelUtil;
import com.ixrorel.basic.utils.DeviceUtil;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.utils.NetworkUtil;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用基础类
 */

public abstract class BasicApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册事件总线
        EventBus.getDefault().register(BasicApplication.this);

        // 区分主进程
        boolean mainProcess = mainProcess();

        //初始化缓存类文件
        if (mainProcess) {
            UserDefaults.init(getApplicationContext());
            SystemDefaults.init(getApplicationContext());
            Encrypt.init(this);
        }

        // 是否是第一次启动应用
        boolean firstLaunch = !SystemDefaults.getInstance().getValue("system_has_initialization", false);


        // 初始化设备信息
        if (mainProcess) {
            // Failures while gathering device info are printed and swallowed so that startup
            // continues.
            try {
                initDevice(firstLaunch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Subclasses receive the main-process flag and the first-launch flag here, after the main
        // process has set up caches and device info.
        onCreate(mainProcess, firstLaunch);

        if (mainProcess) {
            // 初始化Fresco
            new FrescoConfig().initFrescoConfig(getApplicationContext());


            // 监听生命周期
            registerActivityLifecycleCallbacks(new ApplicationStatusHandler());

        }

        // 初始化配置
        initConfig(mainProcess, firstLaunch);

    }

    private void initConfig(boolean mainProcess, boolean firstLaunch) {
        // The build-type string chooses the hook: "release", "debug" and "ready" each have one,
        // and any other value, such as "staging", falls back to onReleaseMode.
        if ("release".equals(AppBuildConfig.BUILD_TYPE)) {
            // 正式环境
            onReleaseMode(mainProcess, firstLaunch);
        } else if ("debug".equals(AppBuildConfig.BUILD_TYPE)) {
            // 开发环境
            onDebugMode(mainProcess, firstLaunch);
        } else if ("ready".equals(AppBuildConfig.BUILD_TYPE)) {
            // 测试环境
            onTestMode(mainProcess, firstLaunch);
        } else {
            // 默认正式环境
            onReleaseMode(mainProcess, firstLaunch);
        }

    }

    /**
     * These hooks are empty here, and subclasses override the one for their build type.
     */
    protected void onTestMode(boolean mainProcess, boolean firstLaunch) {

    }

    protected void onDebugMode(boolean mainProcess, boolean firstLaunch) {

    }

    /**
     * 正式环境的配置
     *
     * @param mainProcess   是否是主进程
     * @param firstLaunch   是否是第一次启动
     */
    protected void onReleaseMode(boolean mainProcess, boolean firstLaunch) {

    }

    /**
     * 监听网络状态
     *
     * @param networkStatusEvent 网络状态事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceivedEvent(NetworkStatusEventBean networkStatusEvent) {
        // Runs on an EventBus background thread and overwrites only the network type on the shared
        // DeviceBean.
        NetworkUtil networkUtil = new NetworkUtil(BasicApplication.this);
        DeviceBean deviceBean = DeviceBean.getInstance();
        deviceBean.setNetwork(networkUtil.getNetworkType());
    }

    /**
     * 初始化设备信息
     */
    private void initDevice(boolean firstLaunch) {
        DeviceBean deviceBean = DeviceBean.getInstance();
        // The device id is read only when firstLaunch is false, that is, once
        // "system_has_initialization" is set. Its MD5 goes into deviceId and the raw value into
        // imei.
        if (!firstLaunch) {
            try {
                String deviceId = DeviceUtil.getDeviceId(getApplicationContext());
                deviceBean.setDeviceId(MD5.encode(deviceId));
                deviceBean.setImei(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        deviceBean.setLanguage(Locale.getDefault().getLanguage());
        deviceBean.setSystemVersion(android.os.Build.VERSION.RELEASE);
        // The reported app version is API_VERSION_NAME, not VERSION_NAME.
        deviceBean.setAppVersion(AppBuildConfig.API_VERSION_NAME);
        deviceBean.setDeviceName(android.os.Build.BRAND);
        deviceBean.setModel(android.os.Build.MODEL);
        ChannelUtil channelUtil = new ChannelUtil();
        deviceBean.setChannel(channelUtil.getChannel(this));

        // Width and height come from the current display metrics, in pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        deviceBean.setWidth(dm.widthPixels);
        deviceBean.setHeight(dm.heightPixels);

        NetworkUtil networkUtil = new NetworkUtil(BasicApplication.this);
        deviceBean.setMacAddress(networkUtil.getLocalMacAddress());
        deviceBean.setNetwork(networkUtil.getNetworkType());
    }


    /**
     * 全局的类初始化时执行，用于区分父进程
     *
     * @param mainProcess 是否是主进程
     * @param firstLaunch 是否是第一次启动应用
     */
    public abstract void onCreate(boolean mainProcess, boolean firstLaunch);

    protected boolean mainProcess() {
        // A process counts as main only when its name equals the package name. A name such as the
        // package plus ":remote", or no name at all, gives false.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (!TextUtils.isEmpty(processName)) {
            return processName.equals(getPackageName());
        }
        return false;
    }

    protected String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            // Returns an empty string when the service or the process list is missing or when no
            // entry has this pid.
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return "";
    }
}
