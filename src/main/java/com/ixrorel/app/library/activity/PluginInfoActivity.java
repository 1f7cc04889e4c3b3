/*
 * Shows whether the share and ffmpeg plugins are loaded and keeps that display current while the
 * page is open. onInitView fills each row once from CurrentData. PluginEvent posts received
 * through EventBus then re-run the matching refresh method on the main thread. The push row only
 * ever shows a fixed placeholder. The subscription lasts from onSetListener until onDestroy.
 */
package com.ixrorel.app.library.activity;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.R;
import com.ixrorel.app.library.bean.PluginEvent;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.view.LocalConfigItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PluginInfoActivity extends BaseWhiteActivity {

    private LocalConfigItemView shareView;
    private LocalConfigItemView ffmpegView;
    private LocalConfigItemView pushView;


    @Override
    protected int getContentView() {
        return R.layout.activity_plugin_info;
    }

    @Override
    protected void onFindView() {
        shareView = findViewById(R.id.tv_share);
        ffmpegView = findViewById(R.id.tv_ffmpeg);
        pushView = findViewById(R.id.tv_push);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {
        ((TextView) findViewById(R.id.tv_center)).setText("插件信息");

        refreshShareStatus();
        refreshFfmpegStatus();
        markPushPending();
    }

    @Override
    protected void onSetListener() {
        // Paired with unregister in onDestroy so the destroyed activity stops receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRequestData() {

    }

    public String getPageName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Every click, whatever the view, closes the page.
        finish();
    }

    /**
     * Sets the row to "not loaded" or "loaded" from the plugin's current availability; it can be
     * called any number of times.
     */
    private void refreshShareStatus() {
        if (!CurrentData.plug().share().isAvailable()) {
            shareView.setContent("未加载");
            return;
        }
        shareView.setContent("已加载");
    }

    private void refreshFfmpegStatus() {
        if (!CurrentData.plug().ffmpeg().isAvailable()) {
            ffmpegView.setContent("未加载");
            return;
        }
        ffmpegView.setContent("已加载");
    }

    private void markPushPending() {
        pushView.setContent("还没做");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(PluginEvent event) {
        // A switch on a String throws NullPointerException if the event name is null; unknown
        // names and "push" are ignored.
        switch (event.getName()) {
            case "share":
                refreshShareStatus();
                break;
            case "ffmpeg":
                refreshFfmpegStatus();
                break;
            case "push":
                break;
        }
    }
}
