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
        // Setting is ignored until getLiveDataCommentBean has created the holder, so a value set
        // before any observer asked for it is dropped.
        if (liveDataCommentBean != null)
            liveDataCommentBean.setValue(commentBean);
    }
}
