/*
 * Reports the active connection as a short label and the wlan0 hardware address as colon-separated
 * hex, using a Context kept for the object's lifetime.
 */
package com.ixrorel.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络信息
 */
public class NetworkUtil {

    private final Context context;

    public NetworkUtil(Context context) {
        // The application context is stored so this object does not keep an Activity alive; the
        // given context is used only if that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 网络类型：WIFI、2G、3G、4G、MOBILE、NONE
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // Thrown when the network-state permission is missing; it is reported as "UNKNOWN"
            // rather than "NONE".
            return "UNKNOWN";
        }
        // No active network and one that exists but is not connected both give "NONE".
        if (info == null || !info.isConnected())
            return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes are grouped by radio generation; any subtype not listed, including types
            // newer than LTE, falls to "MOBILE".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "MOBILE";
            }
        }
        // Connected types other than Wi-Fi and mobile, such as Ethernet, end here.
        return "OTHER";
    }

    /**
     * 本机 MAC 地址（wlan0），取不到时返回空字符串
     */
    public String getLocalMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0, in any letter case, is read; if none exists, the
                // loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName()))
                    continue;
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0)
                        builder.append(':');
                    // %02X on a byte prints its unsigned value, so bytes 0x0A and -1 give "0A:FF".
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any exception while listing or reading interfaces is printed and gives "".
            e.printStackTrace();
        }
        return "";
    }
}
