/*
 * Registration step where the user types a nickname and picks an avatar from the gallery or camera
 * through Matisse. Both inputs are written into a bean owned by this fragment, and the whole bean
 * is pushed into an activity-scoped UserBeanViewModel after each change, so the hosting activity
 * and other steps can read it. An avatar tap checks camera and storage permissions and then opens
 * the picker. The picked content URI comes back in onActivityResult and is resolved to a file
 * path. That path is shown as a circular image and stored as the avatar.
 */
package com.ixrorel.app.fragments.register;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.MyGlideEngine;
import com.ixrorel.app.R;
import com.ixrorel.app.library.bean.CoverBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.viewmodel.UserBeanViewModel;
import com.ixrorel.basic.ui.BasicFragment;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

/**
 * 填写用户名和选择头像的界面
 */

public class RegisterNameFragment extends BasicFragment<UserBeanViewModel> implements View.OnClickListener {
    private ImageView ivAvatar;
    private EditText etName;

    /**
     * Obtained in onActivityCreated from the activity, not this fragment, so it is the same
     * instance the other registration steps use; listeners that call it must not fire before then.
     */
    private UserBeanViewModel mUserBeanViewModel;

    /**
     * Holds nickname, sex and avatar between edits; each setUserBean call passes this same object,
     * not a copy made here.
     */
    private  UserBean mUserBean = new UserBean();


    /**
     * Request code for the runtime permission prompt in choosePic.
     */
    private static final int PERMISSIONS_REQUEST_GALLERY = 7;
    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE = 8;


    @Override
    protected Class getViewModelClass() {
        return UserBeanViewModel.class;
    }

    @Override
    protected void onFindView() {
        ivAvatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        etName = (EditText) rootView.findViewById(R.id.et_name);

    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {
        ivAvatar.setOnClickListener(this);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is ignored, so clearing the field leaves the last non-empty nickname
                // in the bean and view model.
                if (!TextUtils.isEmpty(editable)) {
                    mUserBean.setNickname(etName.getText().toString());
                    // Sex defaults to 1 until one is chosen; a chosen sex is kept.
                    if (mUserBean.getSex() == 0) {
                        mUserBean.setSex(1);
                    }
                    // Pushes the updated bean on every non-empty keystroke.
                    mUserBeanViewModel.setUserBean(mUserBean);
                }
            }
        });
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserBeanViewModel = ViewModelProviders.of(getActivity()).get(UserBeanViewModel.class);

    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_register_name;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the avatar view is registered with this listener.
        if (id != R.id.iv_avatar) {
            return;
        }
        choosePic();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择头像的结果
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK){
            // Matisse returns the picked URIs; maxSelectable(1) in choosePic limits this to one.
            List<Uri> mSelected = Matisse.obtainResult(data);
            if (mSelected==null || mSelected.get(0)==null) {
                return;
            }

            // The content URI is turned into a file-system path before it is shown and stored.
            uploadIcon(getFilePathFromContentUri(mSelected.get(0), getActivity().getContentResolver()));
        }

    }

    /**
     * Loads the image at path into the avatar view cropped to a circle, then stores the path in
     * the bean and republishes the bean. Nothing is sent over the network in this method.
     */
    private void uploadIcon(String path) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        Glide.with(this)
                .load(path)
                .apply(requestOptions)
                .into(ivAvatar);
        // The same local path fills all three constructor arguments.
        CoverBean coverBean = new CoverBean(path,path,path);
        mUserBean.setAvatar(coverBean);
        mUserBeanViewModel.setUserBean(mUserBean);



    }

    /**
     * On API 23 and above, if either camera or storage permission is missing, both are requested
     * and the picker is not opened in this call; a later tap runs the check again.
     */
    private void choosePic() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_GALLERY);
        }else {
            // Single-image picker limited to JPEG and PNG, with in-picker camera capture using the
            // given file-provider authority; the selection is delivered to onActivityResult under
            // REQUEST_CODE_CHOOSE.
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                    .showSingleMediaType(true)
                    .countable(false)
                    .maxSelectable(1)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(false, "com.ixrorel.app.fileprovider"))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new MyGlideEngine())
                    .forResult(REQUEST_CODE_CHOOSE);
        }

    }

    /**
     * Queries the resolver for the MediaStore DATA column of the URI and returns the value from
     * the first row. The cursor is closed before returning.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);

        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }


}
