/*
 * Base activity that fixes one setup order in onCreate: status bar hook, content view, view
 * lookup, data reading, then view setup, listeners and the first request. If onInitData returns
 * false the activity finishes and the last three steps never run, so they may assume the data they
 * need is present. Subscriptions added to mCompositeDisposable are disposed in onDestroy.
 */
package com.ixrorel.app.library;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Activity 基类：布局 → 查找控件 → 读取数据 → 初始化控件 → 设置监听 → 请求数据
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this at the start of onCreate and null before it.
     */
    protected Activity context;

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before the layout is set, so subclasses can change window flags and colours first.
        onSetStatusBar();
        // A layout id of 0 skips setContentView and leaves the content to the subclass.
        if (getContentView() != 0)
            setContentView(getContentView());
        onFindView();
        // 数据不完整时不再继续初始化
        if (!onInitData()) {
            // onInitData may already have called finish, and this check avoids calling it a second
            // time.
            if (!isFinishing())
                finish();
            return;
        }
        onInitView();
        onSetListener();
        onRequestData();
    }

    @Override
    protected void onDestroy() {
        // clear disposes every subscription but keeps the container usable, and it runs before the
        // activity is torn down by super.onDestroy.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * 设置状态栏样式，默认沿用主题
     */
    protected void onSetStatusBar() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @return 布局 id
     */
    @LayoutRes
    protected abstract int getContentView();

    protected abstract void onFindView();

    /**
     * 读取页面数据（Intent 等）
     *
     * @return false 时关闭页面
     */
    protected abstract boolean onInitData();

    protected abstract void onInitView();

    protected abstract void onSetListener();

    protected abstract void onRequestData();
}
