/*
 * Base Fragment that runs setup in a fixed order. The context is saved on attach. onCreateView
 * inflates the layout, fetches the ViewModel and calls onFindView, onInitView and onSetListener,
 * then onViewCreated calls onRequestData. Subscriptions added to compositeDisposable are cleared
 * on destroy.
 */
package com.ixrorel.basic.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Fragment 基类：布局 → 查找控件 → 初始化控件 → 设置监听 → 请求数据
 *
 * @param <VM> 页面的 ViewModel
 */
public abstract class BasicFragment<VM extends ViewModel> extends Fragment {

    protected View rootView;

    protected Context context;

    protected VM viewModel;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id comes from the no-argument onCreateView; attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        rootView = inflater.inflate(onCreateView(), container, false);
        Class<VM> viewModelClass = getViewModelClass();
        // A null class leaves viewModel null, so subclasses returning null must not use it; the
        // ViewModel is scoped to this fragment.
        if (viewModelClass != null)
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        // These hooks run after rootView is set and before it is returned, so they can find views
        // in rootView.
        onFindView();
        onInitView();
        onSetListener();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRequestData();
    }

    @Override
    public void onDestroy() {
        // clear disposes current subscriptions but leaves the container usable.
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * @return 布局 id
     */
    @LayoutRes
    public abstract int onCreateView();

    /**
     * @return ViewModel 类型，没有时返回 null
     */
    protected abstract Class<VM> getViewModelClass();

    protected abstract void onFindView();

    protected abstract void onInitView();

    protected abstract void onSetListener();

    protected abstract void onRequestData();
}
