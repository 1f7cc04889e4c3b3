/*
 * Binds the home screen to PublishService and shows a publish job's progress in a
 * RoundProgressbar, then a PublishResultPopup with the result. Once connected it registers itself
 * as the service's MessageListener; onServiceDisconnected and release() unregister it. Each start,
 * progress or result callback also posts a PublishEventBean for the creak id, with the extra flag
 * true only on success. View changes in the progress and result callbacks run on the main thread
 * through RxJava's subscribeOn.
 */
package com.ixrorel.app.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.event.PublishEventBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.popup.PublishResultPopup;
import com.ixrorel.app.server.PublishService;
import com.ixrorel.app.view.RoundProgressbar;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接发布服务，显示发布进度和结果
 */
public class IndexPublishServiceConnection implements ServiceConnection, PublishService.MessageListener {

    // 要显示进度条的view
    private RoundProgressbar progressbar;
    private PublishService mService;
    private Context context;

    public IndexPublishServiceConnection(Context context, RoundProgressbar progressbar) {
        this.context = context;
        this.progressbar = progressbar;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // The binder must be a PublishService.PublishBinder, so this connection works only with
        // that service.
        mService = ((PublishService.PublishBinder) service).getService();
        mService.setMessageListener(this);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        if (mService != null) {
            mService.setMessageListener(null);
        }
    }

    /**
     * 资源释放
     */
    public void release() {
        //解绑定监听
        if (mService != null) {
            mService.setMessageListener(null);
        }
    }

    @Override
    public void onStart(final String creakId, long total) {
        // total becomes the bar's maximum, so later progress values fill it in the same unit.
        progressbar.setVisibility(View.VISIBLE);
        progressbar.setMax((int) total);

        EventBus.getDefault().post(new PublishEventBean(creakId));
    }

    @Override
    public void onProgressChanged(final String creakId, long progress) {
        // subscribeOn puts the whole chain, including the map that sets the bar, on the main
        // thread; the empty subscribe() just starts it.
        Observable.just(progress)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(progressSum -> {
                    progressbar.setProgress((int) progressSum.longValue());
                    return progressSum;
                })
                .subscribe();

        EventBus.getDefault().post(new PublishEventBean(creakId));
    }

    @Override
    public void onSuccess(final String creakId, final CreakBean creakBean) {
        // Hides the bar and shows the success popup anchored on the bar's window, centered at the
        // top with no offset.
        Observable.just(creakBean)
                .subscribeOn(AndroidSchedulers.mainThread()).map(o -> {
            progressbar.setVisibility(View.INVISIBLE);

            PublishResultPopup publishResultPopup = new PublishResultPopup(context);
            publishResultPopup.setAnimationStyle(R.style.PublishResultWindow);
            publishResultPopup.setOnSuccess(o);
            publishResultPopup.showAtLocation(progressbar, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,  0);
            return o;
        }).subscribe();

        EventBus.getDefault().post(new PublishEventBean(creakId,true));
    }

    @Override
    public void onFailure(final String creakId, final String message) {

        // The stored publish data for this creak id is looked up on the calling thread, because
        // just() takes a value that is already computed. The popup shows it together with the
        // failure message.
        Observable.just(PublishDataCenter.getInstance(context).get(creakId))
                .subscribeOn(AndroidSchedulers.mainThread()).map(publishBean -> {

            progressbar.setVisibility(View.INVISIBLE);

            PublishResultPopup publishResultPopup = new PublishResultPopup(context);
            publishResultPopup.setAnimationStyle(R.style.PublishResultWindow);
            publishResultPopup.setOnFailure(publishBean, message);
            publishResultPopup.showAtLocation(progressbar, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,  0);
            return publishBean;
        }).subscribe();

        // Unlike onSuccess, no true flag is passed, and a failure event is logged for analytics.
        EventBus.getDefault().post(new PublishEventBean(creakId));

        MobclickAgent.onEvent(context.getApplicationContext(), "event_publish_creak", "失败");
    }

    @Override
    public void onComplete(String creakId) {

    }
}
