/*
 * Reports whether a wired or Bluetooth headset is present. On API 23 and later it scans the device
 * list from AudioManager; on older versions it falls back to older AudioManager calls. The Context
 * overloads fetch AUDIO_SERVICE and hand it to the matching AudioManager overload.
 * canUserBluetooth instead asks the default Bluetooth adapter for its profile connection states.
 * The methods keep no state, so they can be called in any order.
 */
package com.ixrorel.media.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

public class HeadsetUtils {

    private static final String TAG = HeadsetUtils.class.getSimpleName();

    // 有线耳机
    public static final int WIRED = 1;
    // 蓝牙耳机
    public static final int BLUETOOTH = 2;

    public boolean haveWired(Context context) {
        return haveWired((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * On API 23 and later, the first device that is wired headphones, a wired headset or a USB
     * headset gives true, and an empty device list gives false. Earlier versions rely on
     * isWiredHeadsetOn instead.
     */
    public boolean haveWired(AudioManager am) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Input and output devices are both listed, so wired headphones show up here as well.
            for (AudioDeviceInfo info : am.getDevices(AudioManager.GET_DEVICES_ALL)) {
                if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return true;
                }
            }
            return false;
        } else {
            return am.isWiredHeadsetOn();
        }
    }

    public boolean haveBluetooth(Context context) {
        return haveBluetooth((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Returns false at once when SCO is not available off call. Past that check, on API 23 and
     * later, a Bluetooth SCO or A2DP device among the input devices gives true. Below API 23 the
     * result is always false.
     */
    public boolean haveBluetooth(AudioManager am) {
        if (!am.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        if (!am.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo info : am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                        info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when an adapter exists, is enabled, and at least one of the A2DP, HEADSET or
     * HEALTH profiles reports STATE_CONNECTED. A connecting or disconnecting state counts as not
     * connected.
     */
    public boolean canUserBluetooth() {
        // getDefaultAdapter returns null on devices without Bluetooth, so the check below tests for
        // an adapter first.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            return a2dp == BluetoothProfile.STATE_CONNECTED ||
                    headset == BluetoothProfile.STATE_CONNECTED ||
                    health == BluetoothProfile.STATE_CONNECTED;
        } else {
            return false;
        }
    }
}
