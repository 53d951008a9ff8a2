/*
 * Shows one report as HTML inside a web view that the fragment builds at runtime. newInstance
 * stores the report path in the "url" argument. initPrepare adds the web view to root_layout and
 * asks HomeViewModel for the content at the report host plus that path. On a successful result it
 * loads the returned HTML behind a fixed head that sets the viewport and caps image and body
 * width. onStart and onStop resume and pause the web view, onDestroyView tears it down, and any
 * SSL error cancels the load.
 */
package com.sysarel.ztemployee.ui.reporform

import android.content.MutableContextWrapper
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.html.Html5WebView
import com.sysarel.zhongtian.widget.html.WebViewDelegate
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.viewmodel.HomeViewModel

class NewReportFormFragment : LazyLoadFragment() ,
    WebViewDelegate {


    override fun onReceiverSSLError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: android.net.http.SslError?
    ) {
        // Cancelling refuses the page on any certificate error instead of proceeding.
        handler?.cancel()
    }

    companion object {
        /**
         * The path is stored as given, null included.
         */
        fun newInstance(url: String?): NewReportFormFragment {
            val fragment = NewReportFormFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var webView: Html5WebView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_new_report_form

    override fun initPrepare() {
        webView = Html5WebView(MutableContextWrapper(activity))
        val lp = ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        requireView().findViewById<LinearLayout>(R.id.root_layout).addView(webView, lp)
        webView?.setWebViewDelegate(this)
        context?.getString("token", "")
        // A null url becomes the text "null" at the end of the path through string templating.
        // the system property "ztemployee.reports" points it at another report host (runs and tests)
        homeViewModel.reportFormContent("${System.getProperty("ztemployee.reports", "https://app.reports.example:8343/")}${url}")

        homeViewModel.reportFormContentModel.observe(this, androidx.lifecycle.Observer {
            it?.let {
                if (it.status == Constants.RESPONSE_OK) {
                    // With a null base URL the page is treated as about:blank, so relative links
                    // in the content do not resolve against the report host.
                    webView?.loadDataWithBaseURL(null, sHead + it.data, "text/html", "utf-8", null)
                }
            }
        })
    }

    private val homeViewModel: HomeViewModel by lazy { ViewModelProviders.of(this).get(
        HomeViewModel::class.java) }

    override fun lazyLoad() {

    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {

    }

    override fun onHideCustomView() {

    }

    override fun onPageStarted(view: WebView?, url: String?) {

    }

    override fun onPageLoading(view: WebView?, progress: Int) {

    }

    override fun onReceiveTitle(view: WebView?, title: String?) {

    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }

    override fun onReceiveError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {

    }

    /**
     * Read once from the arguments on first use; null when no argument was set.
     */
    private val url: String? by lazy{
        arguments?.getString("url")
    }

    /**
     * Opens html and body without closing them; the report HTML is appended directly after this
     * text.
     */
    private val sHead =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>"



    override fun onStart() {
        super.onStart()
        webView?.onResume()
        // resumeTimers and pauseTimers act on every web view in the process, not only this one.
        webView?.resumeTimers()
    }

    override fun onStop() {
        super.onStop()
        webView?.onPause()
        webView?.pauseTimers()
    }

    override fun onScroll(dx: Int, dy: Int) {

    }

    /**
     * The web view is detached from root_layout before it is destroyed, and its delegate is
     * cleared so no callbacks reach this fragment. Setting the field to null makes onStart and
     * onStop skip it afterwards.
     */
    override fun onDestroyView() {
        if (webView != null) {
            requireView().findViewById<LinearLayout>(R.id.root_layout).removeView(webView!!)
            webView!!.stopLoading()
            webView!!.clearHistory()
            webView!!.clearCache(true)
            val webSettings = webView!!.settings
            webSettings.javaScriptEnabled = false
            webView!!.setWebViewDelegate(null)
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        super.onDestroyView()
    }
}
