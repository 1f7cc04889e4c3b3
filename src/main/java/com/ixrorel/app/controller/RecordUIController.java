/*
 * Drives a TextSwitcher that shows recording tips. The constructor installs a TextView factory, a
 * default tip, and slide-and-fade animations, and then startRequest fetches tips from the server.
 * A single tip is shown directly, while two or more are stored in tipsBeans and cycled every five
 * seconds by an Rx interval. The request and the timer share one CompositeDisposable, so release
 * must be called when the page goes away to stop callbacks into the switcher.
 */
package com.ixrorel.app.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.record.RecordTipsBean;
import com.ixrorel.app.network.record.GetRecordTipsTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 录制页面UI控制器
 *
 */
public class RecordUIController {

    private Context context;

    private TextSwitcher textSwitcher;

    /**
     * Holds both the tip request and the rotation timer. clear() disposes them but leaves the
     * container usable, so startRequest can run again after release.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Filled only when the server returns at least two tips. addAll appends, so each multi-tip
     * response extends the existing list instead of replacing it.
     */
    private List<RecordTipsBean> tipsBeans = new ArrayList<>();

    public RecordUIController(Context context, TextSwitcher textSwitcher) {
        this.context = context;
        this.textSwitcher = textSwitcher;

        init();
    }

    /**
     * 初始化一些操作
     */
    private void init() {

        // The factory must be set before setText, because the switcher needs its two TextViews to
        // exist before it can show any text.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return getShowTextView();
            }
        });

        textSwitcher.setText("小提示：录制的时候先试一下麦哦～");

        // Both animations move the text the same 20dp. New text rises from offset below into
        // place, and old text rises from place to offset above, each with a 500 ms fade.
        // AnimationSet(true) makes the pair share one interpolator.
        int offset = (int) UIUtils.dip2px(context, 20);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        TranslateAnimation translateIn = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, offset, TranslateAnimation.ABSOLUTE, 0);
        AnimationSet animationSetIn = new AnimationSet(true);
        animationSetIn.addAnimation(alphaAnimation);
        animationSetIn.addAnimation(translateIn);
        animationSetIn.setDuration(500);
        textSwitcher.setInAnimation(animationSetIn);

        AnimationSet animationSetOut = new AnimationSet(true);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
        TranslateAnimation translateOut = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -offset);
        animationSetOut.addAnimation(alphaAnimation1);
        animationSetOut.addAnimation(translateOut);
        animationSetOut.setDuration(500);
        textSwitcher.setOutAnimation(animationSetOut);
    }

    public void startRequest() {
        getTips();
    }

    public void release() {
        compositeDisposable.clear();
    }

    private View getShowTextView() {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.color_white_50));
        textView.setTextSize(13);
        return textView;
    }

    /**
     * 获取提示
     */
    private void getTips() {
        GetRecordTipsTask task = new GetRecordTipsTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<RecordTipsBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<RecordTipsBean> response) {
                // A null or empty list keeps the default tip. Failures are ignored the same way,
                // through the empty onFailure.
                if (response.getList() == null || response.getList().size() == 0) {
                    return;
                }
                if (response.getList().size() == 1) {
                    textSwitcher.setText(response.getList().get(0).getTital());
                } else {
                    tipsBeans.addAll(response.getList());
                    startToggleTips();
                }
            }

            @Override
            public void onComplete(boolean isFilter) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 开始切换至多条TIPS
     */
    private void startToggleTips() {
        // interval first emits 0 after five seconds, then 1, 2, and so on. The modulo wraps the
        // index, so three tips show in the order 0, 1, 2, 0, and so on. Emissions arrive off the
        // main thread, and observeOn moves setText back onto it.
        compositeDisposable.add(
                Observable.interval(5, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong ->
                                textSwitcher.setText(tipsBeans.get(aLong.intValue() % tipsBeans.size()).getTital()), Throwable::printStackTrace));
    }
}
