package com.sysarel.zhongtian.widget.html

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup

/**
 * Keeps a few released Html5WebViews to hand out again, so a page screen need not build a new
 * WebView each time. A pooled view runs on the application context while it waits.
 */
class WebViewPools private constructor() {

    companion object {
        private const val MAX_SIZE = 2

        private val sharedInstance by lazy { WebViewPools() }

        @JvmStatic
        fun getInstance(): WebViewPools = sharedInstance
    }

    private val available = ArrayList<Html5WebView>()

    /**
     * A pooled view moved onto context, or a new one.
     */
    fun acquireWebView(context: Context): Html5WebView {
        synchronized(available) {
            if (available.isNotEmpty()) {
                val web = available.removeAt(available.size - 1)
                (web.context as MutableContextWrapper).baseContext = context
                return web
            }
        }
        return Html5WebView(MutableContextWrapper(context))
    }

    /**
     * Takes a view back: detached, emptied and moved to the application context; destroyed when
     * the pool is full.
     */
    fun recycle(web: Html5WebView) {
        (web.parent as? ViewGroup)?.removeView(web)
        web.stopLoading()
        web.setWebViewDelegate(null)
        web.loadUrl("about:blank")
        web.clearHistory()
        val wrapper = web.context as? MutableContextWrapper
        synchronized(available) {
            if (wrapper != null && available.size < MAX_SIZE && !available.contains(web)) {
                wrapper.baseContext = wrapper.applicationContext
                available.add(web)
                return
            }
        }
        web.removeAllViews()
        web.destroy()
    }
}
