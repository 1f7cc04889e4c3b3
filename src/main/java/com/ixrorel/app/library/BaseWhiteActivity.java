/*
 * Gives subclasses a white status bar with dark icons through the onSetStatusBar hook, which
 * BaseActivity calls before the layout is set.
 */
package com.ixrorel.app.library;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 白色状态栏（深色图标）的 Activity 基类
 */
public abstract class BaseWhiteActivity extends BaseActivity {

    @Override
    protected void onSetStatusBar() {
        // The light status bar flag exists only from API 23, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            View decorView = window.getDecorView();
            // The flag is ORed into the current flags so other system UI flags are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
