/*
 * Bound-only service: onBind returns a binder whose package-private getService hands same-package
 * clients this instance, and it defines no other behavior.
 */
package com.ixrorel.app.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * @describe 后台执行编辑音频
 */
public class EditVoiceServer extends Service {


    public class EditVoiceBinder extends Binder{
        EditVoiceServer getService(){
            return EditVoiceServer.this;
        }
    }


    private final IBinder mBinder = new EditVoiceBinder();

    public EditVoiceServer() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


}
