/*
 * Shows the new-version dialog for a CheckVersionBean passed in the "bean" extra and finishes
 * together with it; without a bean the activity finishes at once.
 */
package com.ixrorel.app.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CheckVersionBean;
import com.ixrorel.app.dialog.NewVersionDialog;

/**
 * 新版本提示页
 * 透明页面，只用来承载 NewVersionDialog，对话框关闭时页面一起关闭
 */
public class NewVersionActivity extends Activity {

    private NewVersionDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckVersionBean bean = (CheckVersionBean) getIntent().getSerializableExtra("bean");
        if (bean == null) {
            finish();
            return;
        }
        mDialog = new NewVersionDialog(this, R.style.Dialog);
        mDialog.setBean(bean);
        mDialog.setOnDismissListener(dialog -> finish());
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            // The listener is cleared first, so dismissing here does not call finish again while
            // the activity is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
    }
}
