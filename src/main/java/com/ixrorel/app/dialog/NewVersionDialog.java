/*
 * Prompts the user to install a downloaded APK update. setBean fills the title, and for a forced
 * update (force == 1) it hides cancel and animates the install button to the horizontal center.
 * Install opens the system package installer on the APK path; cancel closes the dialog unless the
 * update is forced. The back key is ignored.
 */
package com.ixrorel.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CheckVersionBean;
import com.ixrorel.app.library.view.BaseDialog;
import com.ixrorel.app.library.view.Button;

import java.io.File;

public class NewVersionDialog extends BaseDialog implements View.OnClickListener {

    private ConstraintLayout constraintLayout;
    private TextView tvTitle;
    private Button btnCancel;
    private Button btnInstall;

    /**
     * Update info from setBean; onClick reads its force flag and APK path, so it must be set
     * before either button is tapped.
     */
    private CheckVersionBean bean;


    public NewVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_new_version);
        constraintLayout = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_title);
        btnCancel = findViewById(R.id.btn_cancel);
        btnInstall = findViewById(R.id.btn_install);
    }

    @Override
    protected void initListener() {
        btnCancel.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_install) {
            // Install does not dismiss, so the dialog stays open behind the installer.
            installNormal(getContext(), bean.getApkPath());
        } else {
            // 如果不是强制更新 则关闭对话框 否则不关闭
            if (bean.getForce() != 1) {
                dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * 设置更新信息
     */
    public void setBean(CheckVersionBean bean) {
        this.bean = bean;
        // Uses views found in initView, so this must run after them; for example, version 2.1
        // shows 最新版本2.1.
        tvTitle.setText("最新版本" + bean.getVersion());
        if (bean.getForce() == 1) {
            // The constraints are copied from the current layout and applied after
            // beginDelayedTransition, so the move to center animates instead of jumping.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            TransitionManager.beginDelayedTransition(constraintLayout);
            constraintSet.centerHorizontally(R.id.btn_install, ConstraintSet.PARENT_ID);
            btnCancel.setVisibility(View.GONE);
            constraintSet.applyTo(constraintLayout);
        }
    }

    @Override
    protected void initData() {

    }

    private void installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 在Android 7.0及之后，使用FileProvider读取文件
            File file = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(context, "com.ixrorel.app.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
