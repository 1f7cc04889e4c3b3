/*
 * A WebView with JavaScript enabled that forwards page-loading events, load progress and titles to
 * one optional WebLoadListener. Every constructor calls init, which installs the client objects.
 * Each callback reads the listener field when it fires, so the listener can be set, replaced or
 * cleared at any time.
 */
package com.ixrorel.basic.view.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.ixrorel.basic.view.web.listener.WebLoadListener;

/**
 * 把页面加载事件转给一个 WebLoadListener 的 WebView
 */
public class WebView extends android.webkit.WebView {

    private WebLoadListener webLoadListener;

    public WebView(Context context) {
        super(context);
        init();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setWebLoadListener(WebLoadListener webLoadListener) {
        this.webLoadListener = webLoadListener;
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Calling setWebViewClient or setWebChromeClient again elsewhere would replace these
        // clients and stop all forwarding to the listener.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // With no listener this returns false, so the WebView loads the URL itself; the
                // listener receives this subclass rather than the plain view argument.
                return webLoadListener != null && webLoadListener.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                // In each callback, super runs before the listener, so default behaviour comes
                // first.
                super.onPageStarted(view, url, favicon);
                if (webLoadListener != null)
                    webLoadListener.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                if (webLoadListener != null)
                    webLoadListener.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the error code and description are forwarded; failingUrl is dropped.
                if (webLoadListener != null)
                    webLoadListener.onReceivedError(WebView.this, errorCode, description);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress is the platform's 0 to 100 load percentage.
                if (webLoadListener != null)
                    webLoadListener.onLoadProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webLoadListener != null)
                    webLoadListener.onLoadTitle(title);
            }
        });
    }
}
