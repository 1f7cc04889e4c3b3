/*
 * Declares the callbacks a listener implements to follow page loads in the project's WebView
 * class: whether a URL load is overridden, start and finish, progress, title and errors.
 */
package com.ixrorel.basic.view.web.listener;

import android.graphics.Bitmap;

import com.ixrorel.basic.view.web.WebView;

public interface WebLoadListener {
    boolean shouldOverrideUrlLoading(WebView webView, String url);
    void onPageStarted(WebView webView, String url, Bitmap favicon);
    void onPageFinished(WebView webView, String url);
    void onLoadProgress(int progress);
    void onLoadTitle(String title);
    void onReceivedError(WebView webView,int errorCode,String description);
}
