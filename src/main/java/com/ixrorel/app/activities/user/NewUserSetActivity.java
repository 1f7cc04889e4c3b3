/*
 * Walks a newly registered user through three pages (name, sex, birthday) that share one
 * activity-scoped UserBeanViewModel. The Next button advances through the pages and submits from
 * the last one, and Back steps backward or leaves from the first. Submitting writes the birthday
 * into the shared bean and builds the request parameters from it. If a local avatar is present, it
 * is uploaded first and its returned URL is added to the request. A successful save stores the
 * returned member, sets RESULT_OK and finishes.
 */
package com.ixrorel.app.activities.user;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.dialog.LoadingDialog;
import com.ixrorel.app.fragments.register.RegisterBirthFragment;
import com.ixrorel.app.fragments.register.RegisterNameFragment;
import com.ixrorel.app.fragments.register.RegisterSexFragment;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.network.user.EditUserInfoTask;
import com.ixrorel.app.view.DisScrollViewPager;
import com.ixrorel.app.viewmodel.UserBeanViewModel;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.OnProgressChangedListener;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新用户登录后指定信息页
 */
public class NewUserSetActivity extends BaseWhiteActivity implements View.OnClickListener {

    // 标题
    private TextView tvCenter;
    /**
     * Paging is driven only by btnNext and btn_back through setCurrentItem, so the page index
     * always moves one step at a time.
     */
    private DisScrollViewPager viewpager;
    // 注册步骤页面
    private ArrayList<Fragment> mFragmentContainter = new ArrayList<>();
    private Button btnNext;

    // 用户基本信息
    private UserBeanViewModel mUserBeanViewModel;
    // 生日页面
    private RegisterBirthFragment registerBirthFragment;

    private LoadingDialog dialog;

    @Override
    protected void onFindView() {
        tvCenter = findViewById(R.id.tv_center);
        viewpager = findViewById(R.id.viewpager);
        btnNext = findViewById(R.id.btn_next);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register_layout;
    }

    @Override
    protected boolean onInitData() {
        // Scoped to this activity, so every lookup of UserBeanViewModel through this activity
        // returns this same instance and the same bean.
        mUserBeanViewModel = ViewModelProviders.of(this).get(UserBeanViewModel.class);

        return true;
    }

    @Override
    protected void onInitView() {
        tvCenter.setText("");
        findViewById(R.id.view_bottom).setVisibility(View.GONE);
        // The birthday page is kept in a field because regist() reads the date directly from it
        // rather than from the bean.
        registerBirthFragment = new RegisterBirthFragment();
        mFragmentContainter.add(new RegisterNameFragment());
        mFragmentContainter.add(new RegisterSexFragment());
        mFragmentContainter.add(registerBirthFragment);
        // The list order fixes the page indices: 0 is name, 1 is sex and 2 is birthday. checkNext
        // and jumpNextTab hard-code those indices.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentContainter.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored page stands in for the new one, so the birthday is read from it.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof RegisterBirthFragment) {
                    registerBirthFragment = (RegisterBirthFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return mFragmentContainter.size();
            }
        });
    }

    @Override
    protected void onSetListener() {
        // observeForever is not tied to the lifecycle. Next is enabled once a nickname appears and
        // is never disabled again by this observer.
        mUserBeanViewModel.getUserBean().observeForever(bean -> {
            if (!TextUtils.isEmpty(bean.getNickname())) {
                btnNext.setEnabled(true);
            }
        });
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 点击返回
                checkNext();
                break;
            case R.id.btn_next:
                // 下一步
                jumpNextTab();
                break;
        }
    }

    private void checkNext() {
        // From the first page, Back leaves the flow; otherwise it moves one page back without
        // submitting.
        if (viewpager.getCurrentItem() == 0) {
            finish();
        } else {
            viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
        }
    }

    private void jumpNextTab() {
        // Submitting starts only from page 2. The label check below runs after any move, so going
        // from page 1 to 2 changes the label to "完成".
        if (viewpager.getCurrentItem() == 2) {
            // 准备提交数据
            regist();
        } else {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
        }
        if (viewpager.getCurrentItem() == 2) {
            btnNext.setText("完成");
        } else {
            btnNext.setText("下一步");
        }
    }

    /**
     * 开始登记用户基本信息
     */
    private void regist() {
        // If the birthday fragment is null, pressing Finish does nothing.
        if (registerBirthFragment != null) {
            // The birthday is copied into the bean here because the birthday page does not update
            // the shared bean.
            UserBean userBean = mUserBeanViewModel.getUserBean().getValue();
            userBean.setBirthday(registerBirthFragment.getData());
            // 需要提交头像本地地址到远程地址
            if (userBean.getAvatar() != null && !TextUtils.isEmpty(userBean.getAvatar().getB())) {
                // When the avatar's getB() is non-empty, the file at getS() is uploaded first, and
                // the profile is saved only from the upload's success callback.
                uploadAvatar(userBean);
            } else {
                // 提交网络
                startChangeInfo(makeParams(userBean, null));
            }
        }
    }

    /**
     * 上传头像处理
     */
    private void uploadAvatar(final UserBean bean) {
        // The dialog is created lazily and reused. Both the upload failure path and the save's
        // onComplete dismiss it and null it out, so the next attempt builds a fresh one.
        if (dialog == null) {
            dialog = new LoadingDialog(context, R.style.LoadingDialogWhite);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        // An upload failure stops the flow here with a toast, so no profile save is sent without
        // the avatar.
        OssClient.getInstance().upload("10001", new File(bean.getAvatar().getS()), new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean ossBean) {
                // 获取到头像的在线地址
                Map<String, String> params = makeParams(bean, ossBean.getLinkUrl());
                // 提交修改
                startChangeInfo(params);
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onComplete(boolean isComplete) {

            }
        }, new OnProgressChangedListener() {
            // totalSize is recorded in onStart but is not read by the other callbacks.
            long totalSize;

            @Override
            public void onStart(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressChanged(long currentSize) {
            }

            @Override
            public void onComplete(boolean isComplete) throws Exception {
            }
        });
    }

    /**
     * 提交修改数据
     */
    private void startChangeInfo(Map<String, String> map) {
        // This is reached either directly with no avatar or after a successful upload with its
        // URL, so the dialog may or may not be showing.
        EditUserInfoTask task = new EditUserInfoTask();
        task.setParams(map);
        task.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onComplete(boolean isComplete) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onSuccess(MemberBean memberBean) {
                // The returned member replaces the stored one before the page closes with
                // RESULT_OK.
                CurrentData.login(memberBean);
                UIToast.show(context.getApplicationContext(), "修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // An empty server message falls back to the generic "修改失败" text.
                UIToast.show(context.getApplicationContext(), TextUtils.isEmpty(message) ? "修改失败" : message);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 获取需要提交的对象变更属性
     */
    private Map<String, String> makeParams(UserBean bean, String avatarUrl) {
        // Only set values are sent. Nickname is added if non-empty, birthday if positive, avatar
        // if the URL is non-empty, and sex is always added. Example: nickname "Tom", birthday 0,
        // sex 1 and no avatar give {nickName=Tom, sex=1}.
        Map<String, String> params = new HashMap<>();
        // 昵称
        if (!TextUtils.isEmpty(bean.getNickname())) {
            params.put("nickName", bean.getNickname());
        }
        // 生日
        if (bean.getBirthday() > 0) {
            // The birthday is sent as the decimal string of the bean's numeric value, unchanged.
            params.put("birthday", String.valueOf(bean.getBirthday()));
        }
        // 性别
        params.put("sex", String.valueOf(bean.getSex()));
        // 头像
        if (!TextUtils.isEmpty(avatarUrl)) {
            params.put("avatar", avatarUrl);
        }
        return params;
    }
}
