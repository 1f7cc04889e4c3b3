/*
 * Holds the shared user data in one lazily created LiveData. getUserBean and setUserBean both
 * create it on first use, so either can be called first.
 */
package com.ixrorel.app.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ixrorel.app.library.bean.UserBean;

/**
 * UserBeanViewModel <br>
 * 共享用户数据
 */
public class UserBeanViewModel extends ViewModel {
    private MutableLiveData<UserBean> mutableLiveData;

    /**
     * 获取用户数据
     */
    public LiveData<UserBean> getUserBean() {
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
        }
        return mutableLiveData;
    }

    /**
     * 设置用户数据
     */
    public void setUserBean(UserBean userBean) {
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
        }
        mutableLiveData.setValue(userBean);
    }

    /**
     * 修改UserBean性别(未提交)
     */
    public void setUserSex(int sex) {
        // Nothing happens until a user has been set. The same object is edited and then set again
        // so that observers receive the changed sex.
        if (mutableLiveData != null && mutableLiveData.getValue() != null) {
            mutableLiveData.getValue().setSex(sex);
            mutableLiveData.setValue(mutableLiveData.getValue());
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The holder is dropped when the ViewModel is cleared, and a later getter call would
        // create an empty one.
        mutableLiveData = null;
    }
}
