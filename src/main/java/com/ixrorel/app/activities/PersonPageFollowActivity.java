/*
 * Reuses the fans list screen and changes only the title and the task that loads the list, so
 * paging, follow buttons and item taps work the same way.
 */
package com.ixrorel.app.activities;

import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.network.user.GetFollowsTask;
import com.ixrorel.basic.bean.ResponseDataBean;

/**
 * 个人主页的关注列表（extra "userbean"），界面和操作同粉丝列表。
 */
public class PersonPageFollowActivity extends PersonPageFansActivity {

    @Override
    protected String getPageTitle() {
        return "关注";
    }

    @Override
    protected FormTask<ResponseDataBean<UserBean>> createTask(boolean isRefresh) {
        return new GetFollowsTask(isRefresh);
    }
}
