/*
 * Bridges phone-call and audio-focus events to the player by sending the play and pause broadcast
 * actions. The constructor starts listening for call state, registers HeadsetReceiver for media
 * buttons and requests audio focus; release undoes all three. A ringing call, or any focus change
 * other than a gain, sends pause. Returning to idle or regaining focus sends play only if
 * setUserActionPlay last stored true.
 */
package com.ixrorel.app.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixrorel.app.server.HeadsetReceiver;
import com.ixrorel.basic.log.Log;

/**
 * 服务的状态处理监听类
 */
public class PlayerServiceTelephonyController {

    private Context context;
    private TelephonyManager telephonyManager;
    private PlayerServicePhoneStateListener phoneStateListener;

    /**
     * Whether playback should come back after an interruption. Both play paths check it; the pause
     * paths do not.
     */
    private boolean userActionPlay;

    public void setUserActionPlay(boolean userActionPlay) {
        this.userActionPlay = userActionPlay;
    }

    public PlayerServiceTelephonyController(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
        phoneStateListener = new PlayerServicePhoneStateListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); // 监听通话状态
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadsetReceiver.class.getName()));
        // audioFocusListener is a field initializer, so it is already assigned when the
        // constructor body makes this request.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);

    }

    private class PlayerServicePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any exception from sending the broadcasts is printed and kept from leaving the
            // telephony callback.
            try {
                switch (state) {
                    // 空闲状态
                    case TelephonyManager.CALL_STATE_IDLE:
                        //如果音乐已经暂停--就让音乐重新播放
                        if (userActionPlay)
                            context.sendBroadcast(new Intent("com.ixrorel.app.play.play"));
                        Log.v("myService", "空闲状态");
                        break;
                    // 拨号或拨通状态
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Off-hook only logs and sends nothing.
                        Log.v("myService", "通话状态");
                        break;
                    // 电话响铃状态
                    case TelephonyManager.CALL_STATE_RINGING:
                        //音乐正在播放，那么让音乐暂停
                        context.sendBroadcast(new Intent("com.ixrorel.app.play.pause"));
                        Log.v("myService", "铃响状态");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当音频焦点状态改变时调用的类，主要是实现其onAudioFocusChange方法
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        // Every other focus change, including transient and ducking losses, falls to the else
        // branch and pauses.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (userActionPlay)
                context.sendBroadcast(new Intent("com.ixrorel.app.play.play"));
        } else {
            context.sendBroadcast(new Intent("com.ixrorel.app.play.pause"));
        }
    };

    /**
     * Undoes the constructor's registrations. The ComponentName is rebuilt from the same package
     * and class so that it matches the registered receiver.
     */
    public void release() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE); // 解除监听电话
        phoneStateListener = null;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadsetReceiver.class.getName()));
        audioManager.abandonAudioFocus(audioFocusListener);
    }
}
