/*
 * Registration step where the user picks a sex by tapping the man or woman tile or its label. A
 * tap toggles which of the two check marks is visible and writes the code, 1 for man and 2 for
 * woman, into the activity-scoped UserBeanViewModel shared with the other steps.
 */
package com.ixrorel.app.fragments.register;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.viewmodel.UserBeanViewModel;
import com.ixrorel.basic.ui.BasicFragment;

/**
 * 选择性别的界面
 */

public class RegisterSexFragment extends BasicFragment<UserBeanViewModel> implements View.OnClickListener {
    private  FrameLayout flMan;
    private  ImageView ivSelectMan;
    private  FrameLayout flWoman;
    private  ImageView ivSelectWoman;

    private  TextView tvBoy;
    private  TextView tvGirl;

    private UserBeanViewModel mUserBeanViewModel;


    /**
     * Local bean, separate from the view model's data; onClick does not write to it.
     */
    private  UserBean mUserBean = new UserBean();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity so the value set here is visible to the other registration
        // fragments.
        mUserBeanViewModel = ViewModelProviders.of(getActivity()).get(UserBeanViewModel.class);
    }

    @Override
    protected Class<UserBeanViewModel> getViewModelClass() {
        return UserBeanViewModel.class;
    }

    @Override
    protected void onFindView() {
        flMan = (FrameLayout) rootView.findViewById(R.id.fl_man);
        ivSelectMan = (ImageView) rootView.findViewById(R.id.iv_select_man);
        flWoman = (FrameLayout) rootView.findViewById(R.id.fl_woman);
        ivSelectWoman = (ImageView) rootView.findViewById(R.id.iv_select_woman);
        tvBoy = (TextView) rootView.findViewById(R.id.tv_boy);
        tvGirl = (TextView) rootView.findViewById(R.id.tv_girl);
    }

    @Override
    protected void onInitView() {
        // Only this fragment's local bean gets the default of 1; the view model is changed only by
        // a tap.
        mUserBean.setSex(1);


    }

    @Override
    protected void onSetListener() {
        flMan.setOnClickListener(this);
        tvBoy.setOnClickListener(this);
        flWoman.setOnClickListener(this);
        tvGirl.setOnClickListener(this);

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_register_sex;
    }

    @Override
    public void onClick(View view) {
        // Each tile and its label share a case, so both give the same result; one check mark is
        // shown and the other hidden, keeping exactly one visible after any tap.
        switch (view.getId()){
            case R.id.fl_man:
            case R.id.tv_boy:
                ivSelectWoman.setVisibility(View.INVISIBLE);
                ivSelectMan.setVisibility(View.VISIBLE);
                mUserBeanViewModel.setUserSex(1);
                break;
            case R.id.fl_woman:
            case R.id.tv_girl:
                ivSelectWoman.setVisibility(View.VISIBLE);
                ivSelectMan.setVisibility(View.INVISIBLE);
                mUserBeanViewModel.setUserSex(2);
                break;
        }


    }
}
