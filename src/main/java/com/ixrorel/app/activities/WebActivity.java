/*
 * Shows a web page in an embedded WebView, taking its address from the "url" intent extra;
 * onInitData closes the screen when that extra is null or empty. Links the page follows load in
 * the same view, the page title goes to the title bar, and a progress bar shows while loading and
 * hides when progress reaches 100. JavaScript and DOM storage are on and zoom is off. The title
 * bar's left button steps back through the page history and closes the screen only when there is
 * no history left.
 */
package com.ixrorel.app.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.view.CommonTitleView;

/**
 * 功能：内置网页
 */

public class WebActivity extends BaseWhiteActivity implements CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;

    private WebView webView;

    private ProgressBar pgbWebview;

    /**
     * Set from the intent in onInitData and loaded by onRequestData; it is never empty once
     * onInitData has returned true.
     */
    private String mUrl;

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        webView = findViewById(R.id.web_view);
        pgbWebview = findViewById(R.id.pgb_webview);
    }

    @Override
    protected boolean onInitData() {
        mUrl = getIntent().getStringExtra("url");
        // isEmpty is true for both null and "", so either case closes the screen and returns
        // false.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onInitView() {
        initWebView();
    }

    @Override
    protected void onSetListener() {
        mCommonTitleView.setOnTitleClickListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each followed link inside this
                // WebView.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mCommonTitleView.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar again, so a new navigation after an earlier
                // page finished brings it back.
                if (newProgress == 100) {
                    pgbWebview.setVisibility(View.GONE);
                } else {
                    if (pgbWebview.getVisibility() != View.VISIBLE) {
                        pgbWebview.setVisibility(View.VISIBLE);
                    }
                    pgbWebview.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        webView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View view) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings xprogramWebviewSettings = webView.getSettings();
        xprogramWebviewSettings.setJavaScriptEnabled(true);

        //to disable android's zoom in/out controls
        xprogramWebviewSettings.setBuiltInZoomControls(false);

        //to disable the zooming feature of the webpage
        xprogramWebviewSettings.setSupportZoom(false);

        //hide default zoom setting buttons in android
        xprogramWebviewSettings.setDisplayZoomControls(false);

        // 设置缓存模式
        xprogramWebviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启DOM storage API 功能
        xprogramWebviewSettings.setDomStorageEnabled(true);
        // 设置application caches最大值为8MB
        xprogramWebviewSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置application缓存文件的路径
        String appCachePath = context.getCacheDir().getAbsolutePath();
        xprogramWebviewSettings.setAppCachePath(appCachePath);
        // 设置允许访问文件数据
        xprogramWebviewSettings.setAllowFileAccess(true);
        // 开启 Application Caches 功能
        xprogramWebviewSettings.setAppCacheEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            xprogramWebviewSettings.setAllowFileAccessFromFileURLs(false);
            xprogramWebviewSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        xprogramWebviewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //如果不设置为false 会出现需要点击才能播放视频不能自动播放
            xprogramWebviewSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public void onLeftClick() {
        // The left button acts like a browser back button, for example after following two links
        // it steps back twice before finishing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick() {

    }
}
