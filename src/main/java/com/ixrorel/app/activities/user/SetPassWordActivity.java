/*
 * Defines a BaseWhiteActivity subclass whose hooks all do nothing: the content view id is 0,
 * onInitData returns false, and clicks are ignored.
 */
package com.ixrorel.app.activities.user;

import android.view.View;

import com.ixrorel.app.library.BaseWhiteActivity;

public class SetPassWordActivity extends BaseWhiteActivity {

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void onFindView() {

    }

    @Override
    protected boolean onInitData() {
        return false;
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {

    }
}
