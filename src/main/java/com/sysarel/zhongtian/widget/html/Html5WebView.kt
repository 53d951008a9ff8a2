/*
 * Sets up a WebView for in-app pages and forwards its client callbacks. The init block installs
 * one WebViewClient and one WebChromeClient that read the delegate field when each event fires.
 * setWebViewDelegate can therefore swap or clear the host at any time without rebuilding the
 * clients. With no delegate every event is dropped, except an SSL error, which is cancelled. Null
 * strings from the platform reach the delegate as empty strings.
 */
package com.sysarel.zhongtian.widget.html

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView with JavaScript and DOM storage on, links kept inside the view, and every page event
 * passed to the WebViewDelegate. Build it with a MutableContextWrapper so WebViewPools can
 * move it between screens.
 */
@SuppressLint("SetJavaScriptEnabled")
class Html5WebView(context: Context) : WebView(context) {

    private var delegate: WebViewDelegate? = null

    init {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Pages follow their viewport meta tag and open zoomed out to fit the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            // Pinch zoom works without the on-screen zoom buttons being shown.
            builtInZoomControls = true
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // Lets an HTTPS page load some HTTP content, as the platform's compatibility mode
            // decides.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load each clicked link itself instead of handing it
            // to another app.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                delegate?.onPageStarted(view, url ?: "")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                delegate?.onPageFinished(view, url ?: "")
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                delegate?.onReceiveError(view, errorCode, description ?: "", failingUrl ?: "")
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Without a host to decide, the page is not loaded
                val host = delegate
                if (host != null) host.onReceiverSSLError(view, handler, error) else handler.cancel()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                delegate?.onPageLoading(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                delegate?.onReceiveTitle(view, title ?: "")
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                delegate?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                delegate?.onHideCustomView()
            }
        }
    }

    fun setWebViewDelegate(delegate: WebViewDelegate?) {
        this.delegate = delegate
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Passes the change since the last scroll position; a positive dy means the page was
        // scrolled further down.
        delegate?.onScroll(l - oldl, t - oldt)
    }
}
