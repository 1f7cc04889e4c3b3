/*
 * Listens for connectivity-change broadcasts and sorts the active network into none, Wi-Fi, mobile
 * or other. It posts a NetworkStatusEventBean on the default EventBus only when this class differs
 * from the last one this receiver instance saw. Wi-Fi, mobile and none each map to their own
 * status, while a change to any other connected type is recorded but posts nothing.
 */
package com.ixrorel.basic.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixrorel.basic.bean.event.NetworkStatusEventBean;

import org.greenrobot.eventbus.EventBus;

public class NetworkInfoReceiver extends BroadcastReceiver {
    /**
     * Internal codes for the network class, used only to compare against the last one seen.
     */
    private static final String LOG_NETWORK_TYPE_NONE = "0";
    private static final String LOG_NETWORK_TYPE_OTHER = "1";
    private static final String LOG_NETWORK_TYPE_MOBILE = "2";
    private static final String LOG_NETWORK_TYPE_WIFI = "3";

    /**
     * Null at first, so the first broadcast this instance handles posts an event unless the type
     * is other.
     */
    private String mLastNetworkType;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast delivered to this receiver is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        // From API 23 on, the receiver does nothing unless ACCESS_NETWORK_STATE is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, no event is posted and the last type is kept.
        if (connectivityManager == null) return;

        String networkType;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = LOG_NETWORK_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = LOG_NETWORK_TYPE_MOBILE;
                    break;
                default:
                    networkType = LOG_NETWORK_TYPE_OTHER;
                    break;
            }

        } else {
            networkType = LOG_NETWORK_TYPE_NONE;
        }

        // Example: Wi-Fi followed by Wi-Fi again posts once, while Wi-Fi followed by none posts
        // WIFI and then NON.
        if(networkType.equals(mLastNetworkType))
            return;
        // The last type is updated even for other, so a Wi-Fi, other, Wi-Fi sequence posts WIFI
        // twice.
        mLastNetworkType = networkType;

        if (LOG_NETWORK_TYPE_WIFI.equals(networkType)) {
            EventBus.getDefault().post(new NetworkStatusEventBean(NetworkStatusEventBean.Status.WIFI));
        } else if (LOG_NETWORK_TYPE_MOBILE.equals(networkType)) {
            EventBus.getDefault().post(new NetworkStatusEventBean(NetworkStatusEventBean.Status.MOBILE));
        } else if (!LOG_NETWORK_TYPE_OTHER.equals(networkType)) {
            EventBus.getDefault().post(new NetworkStatusEventBean(NetworkStatusEventBean.Status.NON));
        }
    }

}
