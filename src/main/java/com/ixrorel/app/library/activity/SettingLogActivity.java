package com.ixrorel.app.library.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.R;
import com.ixrorel.app.library.log.LogManager;

/**
 * Settings screen that switches the log output mode and can turn on the "user" log tag.
 */
public class SettingLogActivity extends BaseWhiteActivity {

    private RadioGroup radioGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_log;
    }

    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
    }

    @Override
    protected void initListener() {
        // Each checked radio button maps to one mode: none is 0, system is 1, file is 2. Any other
        // id leaves the mode unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.btn_log_none) {
                    LogManager.getInstance(context).setMode(0);
                } else if (id == R.id.btn_log_system) {
                    LogManager.getInstance(context).setMode(1);
                } else if (id == R.id.btn_log_file) {
                    LogManager.getInstance(context).setMode(2);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen. The other button enables the "user" tag.
        if (R.id.btn_back == v.getId()) {
            finish();
        } else if (R.id.button == v.getId()) {
            setUserLogEnabled();
        }
    }

    private void setUserLogEnabled() {
        // Enables the "user" tag with both boolean flags set to true.
        LogManager.getInstance(context).setTagEnabled("user", true, true);
    }

}
