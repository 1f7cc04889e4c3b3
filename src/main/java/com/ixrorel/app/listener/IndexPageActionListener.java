/*
 * Callbacks raised by the index page. Besides the playback controls it inherits from
 * PlayController, it reports opening a user's personal centre and the start, progress and end of a
 * refresh.
 */
package com.ixrorel.app.listener;

import com.ixrorel.app.library.bean.UserBean;

public interface IndexPageActionListener extends PlayController {

    /**
     * 跳转到个人中心
     */
    void goPersonalCenter(final UserBean personalCenterBean);

    /**
     * 刷新进度改变。
     */
    void onRefreshProgressChanged(int refreshProgress, float percentage);

    /**
     * 刷新开始。
     */
    void onRefreshStart();

    /**
     * 刷新结束。
     */
    void onRefreshEnd();
}
