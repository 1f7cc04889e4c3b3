/*
 * Forwards statistic events, turned into JSON, to the PostOffice service over binder, and holds
 * them in memory until that connection is up. The single instance binds with the context given to
 * the first getInstance call; contexts passed to later calls are ignored. event either queues a
 * level and JSON pair or posts it at once, and the connection callback drains the queue as soon as
 * the service arrives.
 */
package com.ixrorel.statistics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixrorel.basic.gson.GsonUtil;
import com.ixrorel.statistics.bean.CacheBean;
import com.ixrorel.statistics.wrap.IPostOffice;
import com.ixrorel.statistics.wrap.PostOffice;

import java.util.ArrayList;
import java.util.List;

public class Statistician {

    private static Statistician statistician;

    private IPostOffice mService;

    private List<CacheBean> cacheBeans = new ArrayList<>();

    private Statistician(Context context) {
        context.bindService(new Intent(context, PostOffice.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IPostOffice.Stub.asInterface(service);
                // Walks from the end so each remove takes the last element and the remaining
                // indexes stay valid; queued events are therefore posted newest first.
                for (int i = cacheBeans.size(); i > 0; i--) {
                    final CacheBean cacheBean = cacheBeans.remove(i - 1);
                    post(cacheBean.getLevel(), cacheBean.getMsg());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // From here on event goes back to queuing until the service connects again.
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);

    }

    public static Statistician getInstance(Context context) {
        if (statistician == null)
            statistician = new Statistician(context);
        return statistician;
    }

    public <T> void event(int level, T t) {
        if (mService == null) {
            // 缓存到未发送列表
            cacheBeans.add(new CacheBean(level, GsonUtil.createGson().toJson(t)));
            return;
        }
        // 发送
        post(level, GsonUtil.createGson().toJson(t));
    }

    private void post(int level, String msg) {
        try {
            mService.post(level, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
