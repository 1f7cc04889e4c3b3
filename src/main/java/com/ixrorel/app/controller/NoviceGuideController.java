/*
 * Runs a one-time novice guide on a timer. While a stored flag still reads true, startTime begins
 * a one-second tick counter, and goWork maps each elapsed second to show and hide calls on the
 * listener. Step one shows at 5 s and hides at 10 s, and step two shows at 11 s. Step four shows
 * at 60 s and hides at 65 s, and step three shows at 120 s and hides at 125 s, which also ends the
 * ticker. Lifecycle callbacks hold back ticks while the owner is stopped, and on destroy they drop
 * the listener and the ticker.
 */
package com.ixrorel.app.controller;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import com.ixrorel.basic.cache.SystemDefaults;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class NoviceGuideController implements LifecycleObserver {

    /**
     * Stored flag read by isFirstUse; when no value is stored yet, the default true counts as
     * first use.
     */
    private static final String NOVIEC_KEY = "NOVIEC_KEY";

    private static final int STEP_1_OPEN = 5;
    private static final int STEP_1_CLOSE = 10;
    private static final int STEP_2_OPEN = 11;
    private static final int STEP_3_OPEN = 120;
    private static final int STEP_3_CLOSE = 125;
    private static final int STEP_4_OPEN = 60;
    private static final int STEP_4_CLOSE = 65;

    private OnNoviceListener listener;
    private Disposable disposable;

    private boolean isStart;
    /**
     * Cleared on ON_STOP and set on ON_START. Ticks that arrive while it is false are dropped, not
     * replayed, so a step whose second passes while stopped never fires.
     */
    private boolean canSend = true;

    public void setListener(OnNoviceListener listener) {
        this.listener = listener;
    }

    public void startTime() {
        // isFirstUse writes false as a side effect, so any later call returns here.
        if (!isFirstUse()) {
            return;
        }
        if (isStart) {
            return;
        }
        // The interval emits 0 at once and then one higher each second on RxJava's computation
        // scheduler. Each tick is re-posted to the main thread before goWork touches the listener.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                    if (listener == null) {
                        disposable.dispose();
                    }
                    if (!canSend) {
                        return;
                    }
                    Observable.just(aLong)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    value -> goWork(new Long(aLong).intValue()),
                                    Throwable::printStackTrace
                            );
                });
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop(LifecycleOwner owner) {
        canSend = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart(LifecycleOwner owner) {
        canSend = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(LifecycleOwner owner) {
        removListener();
    }

    /**
     * 判断是否是第一次使用
     */
    private boolean isFirstUse() {
        boolean key = SystemDefaults.getInstance().getValue(NOVIEC_KEY, true);
        SystemDefaults.getInstance().setValue(NOVIEC_KEY, false);
        return key;
    }

    private void goWork(int time) {
        switch (time) {
            case STEP_1_OPEN:
                isStart = true;
                listener.onFirstStep(true);
                break;
            case STEP_1_CLOSE:
                listener.onFirstStep(false);
                break;
            case STEP_2_OPEN:
                listener.onSecondStep(true);
                break;
            case STEP_3_OPEN:
                listener.onThirdStep(true);
                break;
            case STEP_3_CLOSE:
                listener.onThirdStep(false);
                disposable.dispose();
                break;
            case STEP_4_OPEN:
                listener.onFourthStep(true);
                break;
            case STEP_4_CLOSE:
                listener.onFourthStep(false);
                break;
        }
    }

    private void removListener() {
        listener = null;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public interface OnNoviceListener {

        void onFirstStep(boolean behavior);

        void onSecondStep(boolean behavior);

        void onThirdStep(boolean behavior);

        void onFourthStep(boolean behavior);
    }
}
