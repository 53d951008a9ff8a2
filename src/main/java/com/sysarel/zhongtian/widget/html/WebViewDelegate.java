/*
 * Callbacks that an Html5WebView forwards from its clients to the screen hosting it, registered
 * through setWebViewDelegate. String arguments are never null, because the view turns null into an
 * empty string.
 */
package com.sysarel.zhongtian.widget.html;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What an Html5WebView reports to its host page.
 */
public interface WebViewDelegate {

    /**
     * The implementation must call proceed or cancel on handler to settle the load.
     */
    void onReceiverSSLError(WebView view, SslErrorHandler handler, SslError error);

    void onScroll(int dx, int dy);

    void onPageLoading(WebView view, int progress);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onReceiveTitle(WebView view, String title);

    void onReceiveError(WebView view, int errorCode, String description, String failingUrl);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
