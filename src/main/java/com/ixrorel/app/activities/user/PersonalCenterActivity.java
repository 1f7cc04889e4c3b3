/*
 * Shows a user's personal center by hosting a PersonalCenterFragment in the layout container.
 * onInitData chooses the user in this order: the "user" parcelable extra, then the uid query
 * parameter of the launching link, then the current user. It then reuses a fragment restored into
 * the container or adds a new one. onActivityResult passes a successful settings result back to
 * the caller and closes, and refreshes the fragment when a child screen reports a deletion.
 * isLogin lets callers check login, optionally opening LoginActivity.
 */
package com.ixrorel.app.activities.user;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.fragments.PersonalCenterFragment;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;

public class PersonalCenterActivity extends BaseWhiteActivity implements View.OnClickListener, ControllerProtocol {


    private UserBean userBean; // 用户
    private PersonalCenterFragment fragment; // 详情

    /**
     * Public request code; a result with it refreshes the fragment only when the returned intent
     * carries delete=true.
     */
    public static final int CODE_REQUEST_DELETE_CREAK = 2;


    private static final int CODE_REQUEST_SETTING = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_center;
    }

    @Override
    protected void onFindView() {

    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected boolean onInitData() {
        userBean = getIntent().getParcelableExtra("user");
        // 站内链接 ixrorel://app/user?uid= 打开对应用户的主页
        if (userBean == null && getIntent().getData() != null) {
            userBean = new UserBean();
            userBean.setDisplayId(getIntent().getData().getQueryParameter("uid"));
        }
        if (userBean == null) {
            // Last fallback, so userBean is set before the fragment is created whenever this
            // default is non-null.
            userBean = CurrentData.getDefault();
        }
        // A recreated screen keeps the fragment restored in the container.
        fragment = (PersonalCenterFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (fragment == null) {
            fragment = PersonalCenterFragment.newInstance(userBean);
            // commitNow runs the add synchronously, so the fragment is attached by the time
            // onInitData returns true.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment).commitNowAllowingStateLoss();
        }
        return true;
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public boolean isLogin(boolean jump) {
        if (!CurrentData.isLogin() && jump) {
            startActivity(new Intent(context, LoginActivity.class));
        }
        // Reads the login state again after the possible jump; startActivity does not wait, so
        // this is still false while LoginActivity is opening.
        return CurrentData.isLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful settings screen closes this screen too, passing RESULT_OK up to whoever
        // started it.
        if (requestCode == CODE_REQUEST_SETTING && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == CODE_REQUEST_DELETE_CREAK
                && resultCode == RESULT_OK && data != null) {
            // Relies on fragment having been set in onInitData; a missing or false "delete" extra
            // leaves the fragment as is.
            if (data.getBooleanExtra("delete", false)) {
                fragment.refreash();
            }
        }
    }
}
