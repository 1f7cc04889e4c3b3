/*
 * Collects a feedback report made of a required description, an optional contact and at most one
 * optional JPEG or PNG image, then submits it. Submitting from the title's right button needs a
 * non-empty description. If an image was picked, its local file is uploaded through OssClient
 * first and the returned link URL is passed to FeedbackTask. Otherwise the report is sent with an
 * empty URL. The left title button and the system back key both go through back, which asks for
 * confirmation when the description, contact or mIconUrl is non-empty. imageLoacl and dialog are
 * shared between the picker callbacks, uploadIcon and its listeners.
 */
package com.ixrorel.app.activities.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrorel.app.MyGlideEngine;
import com.ixrorel.app.R;
import com.ixrorel.app.dialog.CommonDialog;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.network.FeedbackTask;
import com.ixrorel.app.tool.UriTool;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

public class FeedbackActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener, View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult matches before reopening the image picker.
     */
    private static final int PERMISSIONS_REQUEST_GALLERY = 7;
    /**
     * Request code given to Matisse; onActivityResult only reads picker results carrying it.
     */
    private static final int REQUEST_CODE_CHOOSE = 8;

    private String mIconUrl;
    /**
     * Local file path of the chosen image. When it is null or empty, uploadIcon skips the upload.
     */
    private String imageLoacl;
    private CommonTitleView mCommonTitleView;
    private EditText mContentEt, mContactEt;
    private ImageView mSelectIv, mResultIv, mDeleteIv;
    /**
     * Loading dialog, created only when an image has to be uploaded. The upload callbacks dismiss
     * it and set it to null, so each upload builds a new one.
     */
    private LoadingDialog dialog;

    private String mContent, mContact;
    

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mContentEt = findViewById(R.id.et_content);
        mSelectIv = findViewById(R.id.iv_select);
        mResultIv = findViewById(R.id.iv_result);
        mDeleteIv = findViewById(R.id.iv_delete);
        mContactEt = findViewById(R.id.et_contact);
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);
        mSelectIv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                selectImage();
                break;
            case R.id.iv_delete:
                // Deleting the image clears the stored path and URL and puts the views back to
                // their first state: preview and delete button hidden, select button shown.
                mIconUrl = null;
                imageLoacl = "";
                Glide.with(this).load("").into(mResultIv);
                mResultIv.setVisibility(View.INVISIBLE);
                mDeleteIv.setVisibility(View.INVISIBLE);
                mSelectIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onLeftClick() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        mContent = mContentEt.getText().toString();
        mContact = mContactEt.getText().toString();
        // If any of the three values is non-empty, a dialog asks before leaving. Its "确定" button
        // finishes the activity, and the handler of its "取消" button does nothing. When all three
        // are empty the activity finishes at once.
        if (!TextUtils.isEmpty(mContent) || !TextUtils.isEmpty(mIconUrl) || !TextUtils.isEmpty(mContact)) {
            new CommonDialog.Builder(this)
                    .setMessage("确定要放弃编辑吗？", R.color.color_101010)
                    .setNegativeButton("确定", view -> {
                        finish();
                    }, R.color.color_666666)
                    .setPositiveButton("取消", view -> {
                    }, R.color.color_666666).show();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick() {
        mContent = mContentEt.getText().toString();
        mContact = mContactEt.getText().toString();
        // Only the description is checked; an empty contact is sent as it is.
        if (!TextUtils.isEmpty(mContent)) {
            uploadIcon();
        } else {
            UIToast.show(this, "请填写问题描述");
        }

    }

    private void selectImage() {
        // On API 23 and above, both CAMERA and READ_EXTERNAL_STORAGE must be granted. If either is
        // missing, both are requested and the picker is not opened; onRequestPermissionsResult
        // calls this method again after both are granted. Below API 23 no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GALLERY);
            return;
        }
        // Opens the Matisse picker for a single JPEG or PNG, with in-picker camera capture through
        // the app's file provider and a portrait-only layout. The result comes back to
        // onActivityResult under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true).countable(false)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, "com.ixrorel.app.fileprovider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new MyGlideEngine()).forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored. resultCode itself is never checked.
        if (data == null)
            return;
        if (requestCode == REQUEST_CODE_CHOOSE) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (uris != null && uris.size() > 0) {
                // Only the first Uri is used, which matches maxSelectable(1).
                setIcon(uris.get(0));
            }
        }
    }

    private void setIcon(Uri data) {
        // The resolved file path is kept for the later upload, while the preview is loaded
        // straight from the Uri.
        imageLoacl = UriTool.getFileRealPath(context, data);
        mSelectIv.setVisibility(View.INVISIBLE);
        Glide.with(this).load(data).into(mResultIv);
        mResultIv.setVisibility(View.VISIBLE);
        mDeleteIv.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_GALLERY) {
            // The picker is reopened only when exactly two results came back and both are granted,
            // one for each permission requested. Any denial shows the permission tip instead.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 申请权限结果->是
                selectImage();
            } else {
                UIToast.show(context, R.string.feedback_permission_tip);
            }
        }
    }


    /**
     * Without an image, the report is submitted at once with an empty URL and no dialog is shown.
     * Otherwise a loading dialog is shown and the file is uploaded. Only a successful upload goes
     * on to startFeedBack, with the returned link.
     */
    private void uploadIcon() {
        if (TextUtils.isEmpty(imageLoacl)) {
            startFeedBack("");
            return;
        }
        if (null == dialog) {
            dialog = new LoadingDialog(context, R.style.LoadingDialogWhite);
        }
        // The show call is skipped if the dialog is already visible, so a second tap during an
        // upload does not show it again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // If the upload fails, a toast is shown and the user stays on the form to retry. The
        // dialog is closed by the progress listener's onComplete, or by onFailure when the upload
        // never got that far.
        OssClient.getInstance().upload("10001", new File(imageLoacl), new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean data) {
                startFeedBack(data.getLinkUrl());
            }

            @Override
            public void onFailure(int code, String error) {
                UIToast.show(context, error);
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onComplete(boolean canceled) {

            }
        }, new OnProgressChangedListener() {

            long totalSize;

            @Override
            public void onStart(long size) {
                totalSize = size;
            }

            @Override
            public void onProgressChanged(long currentSize) {

            }

            @Override
            public void onComplete(boolean success) throws Exception {
                // The dialog is dismissed here whatever the success flag is, so it closes when the
                // upload finishes.
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Sends the description, contact and uploaded image URL (empty when there is no image) in one
     * FeedbackTask. On success it shows a confirmation toast and closes the screen.
     */
    private void startFeedBack(String ossUrls) {
        // A failed submission shows the error and keeps the user on the form to retry.
        FeedbackTask feedbackTask = new FeedbackTask(90000, "0", "0", mContact, mContent, ossUrls);
        feedbackTask.setListener(new BasicInternalTask.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                UIToast.show(context, "反馈信息已发送");
                finish();
            }

            @Override
            public void onFailure(int code, String error) {
                UIToast.show(context, error);
            }

            @Override
            public void onComplete(boolean canceled) {

            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(feedbackTask));
    }
}
