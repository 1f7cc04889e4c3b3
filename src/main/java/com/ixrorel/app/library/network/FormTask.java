/*
 * Form-based request task that handles result codes 1001 and 1002 after the base completion
 * handling: it posts a system event with value 1 and clears the cached login through
 * CurrentData.logout.
 */
package com.ixrorel.app.library.network;

import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.basic.bean.event.SystemEventBean;
import com.ixrorel.basic.net.task.BasicInternalTask;

import org.greenrobot.eventbus.EventBus;

public abstract class FormTask<T> extends BasicInternalTask<T> {

    public FormTask() {
    }

    public FormTask(boolean isTran) {
        super(isTran);
    }

    public FormTask(ResponseListener<T> listener) {
        super(listener);
    }

    public FormTask(boolean isTran, ResponseListener<T> listener) {
        super(isTran, listener);
    }

    @Override
    public void onComplete() throws Exception {
        super.onComplete();
        // These checks run only after super.onComplete returns without throwing.
        if (responseBean.getResult() == 1001 || responseBean.getResult() == 1002) {
            // 发送系统事件
            EventBus.getDefault().post(new SystemEventBean(1));
            // 清除本地缓存用户数据
            CurrentData.logout();
        }
    }
}
