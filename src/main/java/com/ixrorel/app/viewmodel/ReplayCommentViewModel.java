package com.ixrorel.app.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ixrorel.app.bean.CommentBean;

public class ReplayCommentViewModel extends ViewModel {

    private MutableLiveData<CommentBean> liveDataCommentBean;

    public MutableLiveData<CommentBean> getLiveDataCommentBean() {
        if (liveDataCommentBean == null)
            liveDataCommentBean = new MutableLiveData<>();
        return liveDataCommentBean;
    }

    public void setLiveDataCommentBean(CommentBean commentBean) {
        // A value set before any observer asked for it creates the holder and is kept.
        if (liveDataCommentBean == null)
            liveDataCommentBean = new MutableLiveData<>();
        liveDataCommentBean.setValue(commentBean);
    }
}
