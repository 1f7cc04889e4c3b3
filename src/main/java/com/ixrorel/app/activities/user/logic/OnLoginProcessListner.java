/*
 * Contract for one login method: start requests into the given CompositeDisposable and report
 * through the result listener.
 */
package com.ixrorel.app.activities.user.logic;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 登陆逻辑接口
 */
public interface OnLoginProcessListner {
    void onLoginProcess(CompositeDisposable compositeDisposable, OnLoginResultListner mResultListner, Object object, String... pParams);

}
