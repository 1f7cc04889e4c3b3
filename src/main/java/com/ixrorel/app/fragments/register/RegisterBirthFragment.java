/*
 * Registration step that shows a date picker and hands the picked birthday to the caller through
 * getData. The picker is bound in onFindView; the other lifecycle hooks do nothing.
 */
package com.ixrorel.app.fragments.register;

import com.ixrorel.app.R;
import com.ixrorel.app.view.DateView;
import com.ixrorel.app.viewmodel.UserBeanViewModel;
import com.ixrorel.basic.ui.BasicFragment;

/**
 * 选择生日页
 */

public class RegisterBirthFragment extends BasicFragment<UserBeanViewModel> {
    private DateView mDateView;

    @Override
    protected Class<UserBeanViewModel> getViewModelClass() {
        return UserBeanViewModel.class;
    }
    @Override
    protected void onFindView() {
        mDateView = rootView.findViewById(R.id.dateView);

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
    public int onCreateView() {
        return R.layout.fragment_register_birth;
    }

    /**
     * 获取生日
     */
    public long getData(){
        // Before onFindView has bound the picker this returns 0, so a caller cannot tell "not yet
        // shown" from a picked value of 0.
        if (mDateView!=null) {
            return mDateView.getSelectBitrhday();
        }
        return 0;
    }
}
