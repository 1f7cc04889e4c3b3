/*
 * Settings screen that picks where the shared log output goes and how much of it passes. A radio
 * group swaps the logger held by Config between none, one that forwards to android.util.Log, and
 * one that writes files through native libraries loaded when that option is picked. A separate
 * button sets Config's level to 0. Each choice goes to Config at once, and this screen keeps no
 * copy of it.
 */
package com.ixrorel.app.library.activity;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.R;
import com.ixrorel.basic.log.Config;
import com.ixrorel.basic.log.LogProtocol;
import com.ixrorel.statistics.log.FileLoger;

public class SettingLogActivity extends BaseWhiteActivity {

    private RadioGroup radioGroup;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting_log;
    }

    @Override
    protected void onFindView() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    @Override
    protected void onSetListener() {
        // Needs radioGroup to be assigned by onFindView first. Each change of the checked button
        // replaces the logger, and an id outside the three buttons leaves the logger as it was.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.btn_log_none) {
                    Config.setLoger(null);
                } else if (id == R.id.btn_log_system) {
                    Config.setLoger(new SystemLoger());
                } else if (id == R.id.btn_log_file) {
                    // A new FileLoger is built on every switch to this option, over the same two
                    // directories.
                    Config.setLoger(openFileLoger());
                }
            }
        });
    }

    public String getPageName() {
        return null;
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void onInitView() {
        ((TextView) findViewById(R.id.tv_center)).setText("日志设置");
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen. The other button lets every level of the log through.
        if (R.id.btn_back == v.getId()) {
            finish();
        } else if (R.id.button == v.getId()) {
            setUserLogEnabled();
        }
    }

    private void setUserLogEnabled() {
        // This version's log has levels and no tags, so every level is let through.
        Config.seLevel(0);
    }

    /**
     * 文件日志，写到 files/logs 下，需要先加载 xlog 的库
     */
    private LogProtocol openFileLoger() {
        // Both native libraries load before FileLoger is constructed. System.loadLibrary throws
        // UnsatisfiedLinkError if either is absent, and that error leaves the radio listener
        // before setLoger runs. Loading an already loaded library again is ignored.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
        return new FileLoger(0, 0, getFilesDir() + "/logs", getCacheDir() + "/logs", "log", "");
    }

    /**
     * 输出到系统日志
     */
    private static class SystemLoger implements LogProtocol {
        /**
         * Each level maps to the android.util.Log call of the same letter, with tag and message
         * unchanged, and returns the byte count that call reports.
         */
        @Override
        public int v(String tag, String msg) {
            return android.util.Log.v(tag, msg);
        }

        @Override
        public int d(String tag, String msg) {
            return android.util.Log.d(tag, msg);
        }

        @Override
        public int i(String tag, String msg) {
            return android.util.Log.i(tag, msg);
        }

        @Override
        public int w(String tag, String msg) {
            return android.util.Log.w(tag, msg);
        }

        @Override
        public int e(String tag, String msg) {
            return android.util.Log.e(tag, msg);
        }
    }

}
