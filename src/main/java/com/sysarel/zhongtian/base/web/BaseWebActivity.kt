/*
 * Keeps one Html5WebView inside a container that the subclass supplies, and ties it to the
 * activity lifecycle. onCreate either takes the view from WebViewPools or builds a new one. It
 * then adds the view full size to getWebContainer() and registers this activity as its delegate.
 * The delegate callbacks are empty, except that SSL errors cancel the load. onDestroy either
 * returns the view to the pool or tears it down, following the same isRecycleWebViewPools() choice
 * made at creation.
 */
package com.sysarel.zhongtian.base.web

import android.content.MutableContextWrapper
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.zhongtian.widget.html.WebViewPools

/**
 * @ description: WebView activity base
 */
abstract class BaseWebActivity : BaseActivity(), WebViewDelegate {
    protected var html5WebView: Html5WebView? = null
    /**
     * The property's own JVM getter is already getHtml5WebView, so this function takes a different
     * JVM name to avoid a signature clash.
     */
    @JvmName("html5WebViewOrNull") protected fun getHtml5WebView() = html5WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        html5WebView = if (isRecycleWebViewPools()) {
            //使用 WebViewPools 池管理
            WebViewPools.getInstance().acquireWebView(this)
        } else {
            // Wrapping the activity in a MutableContextWrapper lets the view's base context be
            // swapped later without rebuilding the view.
            Html5WebView(MutableContextWrapper(this))
        }
        attachWebContainer()
        html5WebView?.setWebViewDelegate(this)
    }

    override fun onReceiverSSLError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Certificate errors are not ignored
        handler.cancel()
    }

    override fun onScroll(dx: Int, dy: Int) {

    }

    override fun onPageLoading(view: WebView, progress: Int) {

    }

    override fun onPageStarted(view: WebView, url: String) {

    }

    override fun onPageFinished(view: WebView, url: String) {

    }

    override fun onReceiveTitle(view: WebView, title: String) {

    }

    override fun onReceiveError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }

    override fun onHideCustomView() {

    }

    private fun attachWebContainer() {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getWebContainer().addView(html5WebView, params)
    }

    /**
     * Must return a ViewGroup that exists when onCreate attaches the view, and that still holds it
     * in onDestroy.
     */
    protected abstract fun getWebContainer(): ViewGroup

    /**
     * Read in both onCreate and onDestroy, so it must give the same answer for the whole life of
     * the activity.
     */
    protected abstract fun isRecycleWebViewPools(): Boolean

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return handleWebBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns true after stepping back in the WebView history; with no history it finishes the
     * activity and returns false.
     */
    protected fun handleWebBack(): Boolean {
        if (html5WebView != null && html5WebView!!.canGoBack()) {
            html5WebView!!.goBack()
            return true
        }
        finish()
        return false
    }

    override fun onStart() {
        super.onStart()
        html5WebView?.onResume()
        html5WebView?.resumeTimers()
    }

    override fun onStop() {
        super.onStop()
        html5WebView?.onPause()
        // pauseTimers halts JavaScript timers for every WebView in the process; resumeTimers in
        // onStart restarts them.
        html5WebView?.pauseTimers()
    }

    override fun onDestroy() {
        html5WebView?.let { web ->
            getWebContainer().removeView(web)
            web.stopLoading()
            if (isRecycleWebViewPools()){
                WebViewPools.getInstance().recycle(web)
            }else{
                web.clearHistory()
                web.clearCache(true)
                val settings: WebSettings = web.settings
                settings.javaScriptEnabled = false

                web.setWebViewDelegate(null)
                web.removeAllViews()
                web.destroy()
                // Only this branch clears the field; in the pool branch the reference is kept.
                html5WebView = null
            }
        }
        super.onDestroy()
    }
}
