/*
 * Turns headset media-button presses into the app's own playback broadcasts. Only key-up events
 * are handled, so one press acts once. Play, pause, next and previous each map to a distinct
 * action string. The hook button only shows a toast, and other keys are ignored.
 */
package com.ixrorel.app.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.view.UIToast;

public class HeadsetReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any other action, and intents that lack the key event extra.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){return;}
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null){
            return;
        }

       // Each press delivers a down and an up event, and only the up passes.
       if (event.getAction() != KeyEvent.ACTION_UP){
           return;
       }
        Log.e("lotou", "%d %s", event.getKeyCode(), event.getAction() );
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            UIToast.show(context, "耳机按键：" + event.getKeyCode() + "不兼容");
            return;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            context.sendBroadcast(new Intent("com.ixrorel.app.play.user_play"));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            context.sendBroadcast(new Intent("com.ixrorel.app.play.user_pause"));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
            context.sendBroadcast(new Intent("com.ixrorel.app.play.next"));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            context.sendBroadcast(new Intent("com.ixrorel.app.play.previous"));
        }
    }


}
