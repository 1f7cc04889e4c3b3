/*
 * Runs one sleep timer on a main-thread handler. start schedules a single finish task for the end
 * time. When that task fires, it either posts a pause event at once or sets a flag, and the
 * playback service reads and clears that flag through onCreakEnded when the current item finishes.
 * The remaining-time text is computed from endTime each time it is asked for. The picked option
 * and its minutes are only stored and read back, and the stop-after-item choice is restored from
 * storage when the singleton is first built.
 */
package com.ixrorel.app.manager;

import android.os.Handler;
import android.os.Looper;

import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.basic.cache.SystemDefaults;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 定时关闭：到点后暂停播放（发送 PlayStateEventBean(false)，或播完当前作品时由播放服务暂停）。选中项与分钟数保存在 SystemDefaults 中
 */
public class CountdownManager {

    private static final String KEY_SELECTED_INDEX = "countdown_selected_index";
    private static final String KEY_MINUTES = "countdown_minutes";
    private static final String KEY_STOP_AFTER_CREAK = "countdown_stop_after_creak";

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CountdownManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 结束时间（毫秒），0 表示未开启
     */
    private long endTime;
    private boolean stopAfterCreak;
    /**
     * 已到点，等当前作品播完
     */
    private boolean waitingForCreakEnd;

    /**
     * Runs on the main thread, because handler is bound to the main looper.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            endTime = 0;
            // 到点后暂停播放（开了“播完当前作品再关闭”时等它播完，见 onCreakEnded）；选项本身保留，下次进入页面仍显示
            waitingForCreakEnd = stopAfterCreak;
            if (!waitingForCreakEnd)
                EventBus.getDefault().post(new PlayStateEventBean(false));
        }
    };

    private CountdownManager() {
        stopAfterCreak = SystemDefaults.getInstance().getValue(KEY_STOP_AFTER_CREAK, false);
    }

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始倒计时
     *
     * @param endTime        结束时间（毫秒）
     * @param stopAfterCreak 播完当前作品再停止
     */
    public void start(long endTime, boolean stopAfterCreak) {
        // Removing any pending finish task first keeps at most one timer alive, so calling start
        // again replaces the old deadline.
        handler.removeCallbacks(finishRunnable);
        this.endTime = endTime;
        waitingForCreakEnd = false;
        this.stopAfterCreak = stopAfterCreak;
        SystemDefaults.getInstance().setValue(KEY_STOP_AFTER_CREAK, stopAfterCreak);
        // An end time already in the past gives a delay of 0, so the finish task runs on the next
        // loop turn instead of never.
        handler.postDelayed(finishRunnable, Math.max(0, endTime - System.currentTimeMillis()));
    }

    /**
     * 取消倒计时
     */
    public void cancel() {
        handler.removeCallbacks(finishRunnable);
        endTime = 0;
        // stopAfterCreak is left as it is, so the saved choice survives a cancel.
        waitingForCreakEnd = false;
    }

    /**
     * 当前作品播完时由播放服务调用
     *
     * @return true 表示定时已到、在等这个作品播完，播放就此暂停
     */
    public boolean onCreakEnded() {
        // Reads and clears the flag: after the timer expires this returns true once, and every
        // later call returns false until the timer fires again.
        boolean stop = waitingForCreakEnd;
        waitingForCreakEnd = false;
        return stop;
    }

    /**
     * 保存选中的选项
     *
     * @param index   选项位置
     * @param minutes 分钟数，0 表示不开启
     */
    public void saveSelection(int index, int minutes) {
        SystemDefaults.getInstance().setValue(KEY_SELECTED_INDEX, index);
        SystemDefaults.getInstance().setValue(KEY_MINUTES, minutes);
    }

    public int getSelectedIndex() {
        return (int) SystemDefaults.getInstance().getValue(KEY_SELECTED_INDEX, 0L);
    }

    public int getMinutes() {
        return (int) SystemDefaults.getInstance().getValue(KEY_MINUTES, 0L);
    }

    public boolean isStopAfterCreak() {
        return stopAfterCreak;
    }

    /**
     * 剩余时间，格式 mm:ss（超过一小时为 h:mm:ss）
     */
    public String getRemainingText() {
        // With endTime 0 or in the past, remaining clamps to 0 and the text is 00:00. Example:
        // 3725 s gives 1 h, 2 min and 5 s, shown as 1:02:05, while 125 s gives 02:05.
        long remaining = Math.max(0, endTime - System.currentTimeMillis()) / 1000;
        long hours = remaining / 3600;
        long minutes = remaining % 3600 / 60;
        long seconds = remaining % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }
}
