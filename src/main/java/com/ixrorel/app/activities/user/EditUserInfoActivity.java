/*
 * Profile editor that shows the current member's avatar, nickname, sex, birthday and signature,
 * keeps pending changes in the mNew* fields, and sends only the changed ones. Nickname and
 * signature come back from EditNickNameActivity and EditSignatureActivity through
 * onActivityResult. Sex and birthday come from dialogs on this screen. A new avatar is picked with
 * Matisse, cropped square with UCrop and held as a local Uri. Saving uploads that image through
 * OssClient first when there is one, then builds the parameter map and runs EditUserInfoTask; on
 * success, it stores the returned member via CurrentData.login and finishes with RESULT_OK.
 */
package com.ixrorel.app.activities.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.MyGlideEngine;
import com.ixrorel.app.R;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.dialog.SexDialog;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.library.view.CircleImageView;
import com.ixrorel.app.network.user.EditUserInfoTask;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.app.view.DateDialog;
import com.ixrorel.app.view.EditUserInfoItemView;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.TimeUtil;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑个人信息
 * 头像 昵称 性别 生日 签名
 */
public class EditUserInfoActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener, View.OnClickListener {

    /**
     * Request codes for the child screens, the picker and the permission prompt. They must differ
     * from each other and from UCrop.REQUEST_CROP, because onActivityResult switches over all of
     * them.
     */
    private static final int REQUEST_CODE_NICKNAME = 0x01;
    private static final int REQUEST_CODE_SIGNATURE = 0x02;
    private static final int REQUEST_CODE_AVATAR = 0x03;
    private static final int REQUEST_CODE_CHOOSE = 0x04;
    private static final int PERMISSIONS_REQUEST_GALLERY = 0x05;

    private CommonTitleView mCommonTitleView;
    // 头像
    private RelativeLayout mAvatarItem;
    private CircleImageView mAvatarView;
    // 昵称
    private EditUserInfoItemView mNickNameItem;
    // 性别
    private EditUserInfoItemView mSexItem;
    // 生日
    private EditUserInfoItemView mBirthdayItem;
    // 个人简介
    private EditUserInfoItemView mSignatureItem;

    /**
     * Baseline member read once in onInitData; the display and every makeParams comparison use
     * this instance.
     */
    private MemberBean mMemberBean;
    private RequestOptions mAvatarOptions;

    private SexDialog mSexDialog;
    private DateDialog mDateDialog;
    private LoadingDialog dialog;

    // 可能要修改的数据
    private String mNewNickName;
    /**
     * Zero means no sex was chosen on this screen; 1 and 2 match the male and female labels the
     * dialog sets.
     */
    private byte mNewSex;
    /**
     * Zero or less means no birthday was picked.
     */
    private long mNewBirthday;
    /**
     * Remote link of the uploaded avatar, set only once OssClient reports success.
     */
    private String mNewAvatar;
    private String mNewSignature;

    /**
     * Cropped local image waiting to be uploaded on save; it is only used while hasNewAvatar is
     * true.
     */
    private Uri newAvatarLocalPath;
    private boolean hasNewAvatar;

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected void onFindView() {

        mCommonTitleView = findViewById(R.id.titleview);
        mAvatarItem = findViewById(R.id.avatar_item);
        mAvatarView = findViewById(R.id.iv_avatar);
        mNickNameItem = findViewById(R.id.nickname_item);
        mSexItem = findViewById(R.id.sex_item);
        mBirthdayItem = findViewById(R.id.birthday_item);
        mSignatureItem = findViewById(R.id.signature_item);
    }

    @Override
    protected boolean onInitData() {
        // Decodes the avatar at 44 dp square in RGB_565, which takes half the memory of ARGB_8888;
        // any failed load shows the default avatar.
        mAvatarOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.NORMAL)
                .error(R.drawable.ic_default_avatar)
                .override((int) UIUtils.dip2px(context, 44), (int) UIUtils.dip2px(context, 44));
        mMemberBean = CurrentData.getDefault();
        return true;
    }

    @Override
    protected void onInitView() {
        // A member without an avatar object loads a null model, which Glide treats as a failure
        // and so shows the error drawable.
        Glide.with(mAvatarView).load(mMemberBean.getAvatar() == null ? null : mMemberBean.getAvatar().getM()).apply(mAvatarOptions).into(mAvatarView);
        mNickNameItem.setSubTitle(TextUtils.isEmpty(mMemberBean.getNickname()) ? "" : mMemberBean.getNickname());
        mBirthdayItem.setSubTitle(mMemberBean.getBirthday() > 0 ? TimeUtil.format(mMemberBean.getBirthday()) : "");
        // An empty signature shows a prompt asking for a short self-introduction instead of a
        // blank line.
        mSignatureItem.setSubTitle(TextUtils.isEmpty(mMemberBean.getSignature()) ? "简单做一下自我介绍吧" : mMemberBean.getSignature());
        // Sex codes: 1 shows the male label, 2 the female label, and any other value leaves the
        // row blank.
        if (mMemberBean.getSex() == 1) {
            mSexItem.setSubTitle("男");
        } else if (mMemberBean.getSex() == 2) {
            mSexItem.setSubTitle("女");
        } else {
            mSexItem.setSubTitle("");
        }
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);

        mAvatarItem.setOnClickListener(this);
        mNickNameItem.setOnClickListener(this);
        mSexItem.setOnClickListener(this);
        mBirthdayItem.setOnClickListener(this);
        mSignatureItem.setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_item:
                selectImage();
                break;
            case R.id.birthday_item:

                // The dialog and its listener are built once and reused. A picked date only
                // updates the label and mNewBirthday, and nothing is sent until save.
                if (mDateDialog == null) {
                    mDateDialog = new DateDialog(this, R.style.Dialog);
                    mDateDialog.setOnDataSelectListener(data -> {
                        mBirthdayItem.setSubTitle(TimeUtil.format(data));
                        mNewBirthday = data;

                    });
                }
                // Seeds the dialog from the label text, so it opens on whatever date is shown,
                // including an unsaved pick from earlier on this screen.
                mDateDialog.setDate(TimeUtil.parse(mBirthdayItem.getmSubTitle()));

                // Tapping the row again while the dialog is up closes it instead of showing it a
                // second time.
                if (mDateDialog.isShowing()) {
                    mDateDialog.dismiss();
                } else {
                    mDateDialog.show();
                }
                break;
            case R.id.nickname_item:
                // The child screen reads the current nickname itself; its text returns to
                // onActivityResult under REQUEST_CODE_NICKNAME.
                Intent nicknameIntent = new Intent(this, EditNickNameActivity.class);
                startActivityForResult(nicknameIntent, REQUEST_CODE_NICKNAME);
                break;
            case R.id.signature_item:
                Intent signatutreIntent = new Intent(this, EditSignatureActivity.class);
                startActivityForResult(signatutreIntent, REQUEST_CODE_SIGNATURE);
                break;
            case R.id.sex_item:
                // Built lazily like the date dialog; a choice only updates the label and mNewSex.
                if (mSexDialog == null) {
                    mSexDialog = new SexDialog(this, R.style.Dialog);
                    mSexDialog.setOnSexSelectListener(new SexDialog.OnSexSelectListener() {
                        @Override
                        public void onSelectMan() {
                            mSexItem.setSubTitle("男");
                            mNewSex = 1;
                        }

                        @Override
                        public void onSelectWoman() {
                            mSexItem.setSubTitle("女");
                            mNewSex = 2;
                        }
                    });
                }

                if (mSexDialog.isShowing()) {
                    mSexDialog.dismiss();
                } else {
                    mSexDialog.show();
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Copies the current member's access token into DeviceBean before either request starts.
        DeviceBean.getInstance().setAccessToken(CurrentData.getDefault().getAccessToken());
        // With a pending image, the upload runs first and its success starts the profile request.
        // Otherwise the map is built at once, and an empty map only shows a "nothing changed"
        // toast.
        if (hasNewAvatar) {
            uploadAvatar(newAvatarLocalPath);
        } else {
            Map<String, String> params = makeParams();
            if (params.size() == 0) {
                UIToast.show(context, "没有修改任何信息");
                return;
            }
            startChangeInfo(params);
        }
    }

    private void startChangeInfo(Map<String, String> params) {

        // Both save paths end here. The loading dialog is created only by uploadAvatar, so
        // onComplete dismisses it if present and clears the field, and the next upload creates a
        // new one.
        EditUserInfoTask editUserInfoTask = new EditUserInfoTask();
        editUserInfoTask.setParams(params);
        editUserInfoTask.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onComplete(boolean success) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onSuccess(MemberBean response) {
                // Stores the returned member before finishing; RESULT_OK then tells the caller
                // that a save went through.
                updateLocalMember(response);

                UIToast.show(context.getApplicationContext(), "修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the screen stays open with its pending edits. A server message is
                // shown when present, otherwise the generic failure text.
                UIToast.show(context.getApplicationContext(), TextUtils.isEmpty(message) ? "修改失败" : message);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(editUserInfoTask));
    }

    private void updateLocalMember(MemberBean bean) {

        // Sends one analytics event per kind of change, judged from the mNew* fields rather than
        // the sent map. So, for example, picking the same sex again still records a sex change.
        if (!TextUtils.isEmpty(mNewAvatar)) {
            MobclickAgent.onEvent(this.getApplicationContext(), "edit_user_info_event", "修改头像");
        }

        if (!TextUtils.isEmpty(mNewNickName)) {
            MobclickAgent.onEvent(this.getApplicationContext(), "edit_user_info_event", "修改昵称");
        }

        if (mNewSex != 0) {
            MobclickAgent.onEvent(this.getApplicationContext(), "edit_user_info_event", "修改性别");
        }

        if (mNewBirthday > 0) {
            MobclickAgent.onEvent(this.getApplicationContext(), "edit_user_info_event", "修改年龄");
        }

        if (!TextUtils.isEmpty(mNewSignature)) {
            MobclickAgent.onEvent(this.getApplicationContext(), "edit_user_info_event", "修改签名");
        }

        // Replaces the stored current member with the server's response.
        CurrentData.login(bean);
    }

    /**
     * A field is added only when it was set on this screen and differs from the baseline member.
     * Example: with stored sex 1, picking man again gives mNewSex 1 and no "sex" entry, while
     * picking woman sends "sex"="2". Numbers are sent as decimal strings.
     */
    private Map<String, String> makeParams() {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(mNewNickName) && !mNewNickName.equals(mMemberBean.getNickname())) {
            params.put("nickName", mNewNickName);
        }

        if (mNewBirthday > 0 && mNewBirthday != mMemberBean.getBirthday()) {
            params.put("birthday", String.valueOf(mNewBirthday));
        }

        // 0 表示未选择性别
        if (mNewSex != 0 && mNewSex != mMemberBean.getSex()) {
            params.put("sex", String.valueOf(mNewSex));
        }
        if (!TextUtils.isEmpty(mNewAvatar) && !mNewAvatar.equals(mMemberBean.getAvatar())) {
            params.put("avatar", mNewAvatar);
        }

        if (!TextUtils.isEmpty(mNewSignature) && !mNewSignature.equals(mMemberBean.getSignature())) {
            params.put("signature", mNewSignature);
        }

        return params;
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        // On Android 6.0 and later, camera and storage must both be granted at runtime. If either
        // is missing, the prompt is raised, and onRequestPermissionsResult calls this method again
        // once both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GALLERY);
        } else {
            // Single JPEG or PNG pick with an in-picker camera option. Captured photos go through
            // the app's FileProvider authority, and the pick returns under REQUEST_CODE_CHOOSE.
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                    .showSingleMediaType(true)
                    .countable(false)
                    .maxSelectable(1)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(false, "com.ixrorel.app.fileprovider"))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new MyGlideEngine())
                    .forResult(REQUEST_CODE_CHOOSE);
        }
    }

    /**
     * 修改头像
     */
    private void changeAvatar(Uri uri) {
        // A null crop result is ignored and any earlier pending image stays. Otherwise the preview
        // updates at once, and the upload waits for save.
        if (uri != null) {
            Glide.with(this).load(uri).into(mAvatarView);
            hasNewAvatar = true;
            newAvatarLocalPath = uri;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(Uri uri) {
        // One loading dialog is reused across repeated saves. startChangeInfo closes it when the
        // request ends; a failed upload closes it in onFailure.
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.LoadingDialogWhite);
        }
        // Avoids calling show() on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        OssClient ossClient = OssClient.getInstance();
        // The Uri comes from Uri.fromFile in onActivityResult, so getPath() is the cropped file's
        // path in the cache directory.
        ossClient.upload("10001", new File(uri.getPath()), new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onComplete(boolean success) {

            }

            @Override
            public void onSuccess(OssBean response) {
                // The returned link becomes mNewAvatar, so makeParams includes it. The loading
                // dialog stays up until startChangeInfo's onComplete.
                mNewAvatar = response.getLinkUrl();
                Map<String, String> params = makeParams();
                startChangeInfo(params);

            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A failed upload ends the save. hasNewAvatar stays true, so the next save tries
                // the upload again.
                UIToast.show(context, message);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, new OnProgressChangedListener() {
            long totalSize;

            @Override
            public void onStart(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressChanged(long readSize) {

            }

            @Override
            public void onComplete(boolean success) throws Exception {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen or missing data leaves every pending edit as it was.
        if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case REQUEST_CODE_NICKNAME:
                    // An empty or missing value keeps the old label, and makeParams ignores it as
                    // well.
                    mNewNickName = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(mNewNickName)) {
                        mNickNameItem.setSubTitle(mNewNickName);
                    }
                    break;
                case REQUEST_CODE_SIGNATURE:
                    mNewSignature = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(mNewSignature)) {
                        mSignatureItem.setSubTitle(mNewSignature);
                    }
                    break;
                case REQUEST_CODE_AVATAR:
                    mNewAvatar = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(mNewAvatar)) {
                        Glide.with(mAvatarView).load(mMemberBean.getAvatar()).apply(mAvatarOptions).into(mAvatarView);
                    }
                    break;
                case REQUEST_CODE_CHOOSE:
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && uriList.size() > 0) {
                        // Each crop gets a new timestamped file in the cache directory. A leftover
                        // file with the same name is deleted first so UCrop writes to an empty
                        // target.
                        File imageFile = new File(this.getCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        // Only the first picked image is used; the crop is locked to 1:1 and
                        // returns under UCrop.REQUEST_CROP.
                        UCrop.of(uriList.get(0), Uri.fromFile(imageFile))
                                .withAspectRatio(1, 1)
                                .start(context);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // getOutput gives back the file Uri passed to UCrop, or null, which
                    // changeAvatar ignores.
                    Uri resultUri = UCrop.getOutput(data);
                    changeAvatar(resultUri);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_GALLERY) {
            // Two permissions were requested, so any other number of results, such as an
            // interrupted prompt that returns none, counts as a denial.
            if (grantResults.length != 2) {
                UIToast.show(context, R.string.feedback_permission_tip);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both were granted, so the picker is opened again and now passes the permission
                // check.
                selectImage();
            } else {
                UIToast.show(context, R.string.feedback_permission_tip);
            }
        }
    }
}
