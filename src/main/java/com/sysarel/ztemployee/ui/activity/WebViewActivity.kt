/*
 * Shows one page in a WebView whose content comes from one of three sources, in order of priority:
 * a "url" extra loaded directly, a "content" extra wrapped into a small HTML page, or HTML fetched
 * through ZTViewModel using the "key" extra. Only the fetched case uses the loading indicator and
 * the htmlModel observer. Both the inline and fetched bodies pass through buildHtmlData. The
 * toolbar shows the intent title at first and then follows page titles reported by the WebView. It
 * is hidden while the WebView shows a custom view.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.base.web.BaseWebActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R

class WebViewActivity : BaseWebActivity() {

    /**
     * Lazily obtained from the activity's ViewModel store, so it is first created when onCreate
     * calls it.
     */
    private val ztViewModel: ZTViewModel by lazy { ViewModelProviders.of(this)[ZTViewModel::class.java] }

    override fun getWebContainer(): ViewGroup {
        return findViewById<FrameLayout>(R.id.layout_web_container)
    }

    override fun isRecycleWebViewPools(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleWebBack()
            }
        })
        // The title is also captured by the observer below and reused as the HTML document title.
        val title = intent.getStringExtra("title")
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setText(title)

        val content = intent.getStringExtra("content")
        val url = intent.getStringExtra("url")
        // A non-empty url wins, and the content and key extras are then ignored.
        if (!TextUtils.isEmpty(url)) {
            getHtml5WebView()?.loadUrl(url)
        } else {
            if (!content.isNullOrEmpty()) {
                // HTML collapses plain newlines, so each one becomes a line break to keep the
                // text's line structure.
                val bodyHTML = content.replace("\n", "<br/>");
                getHtml5WebView()?.loadDataWithBaseURL(null, buildHtmlData(title ?: "", bodyHTML), "text/html", "utf-8", null);
            } else {
                showLoading()

                val key = intent.getStringExtra("key")
                if (key == "aboutUs") {
                    val tvSupport = findViewById<TextView>(R.id.tv_support)
                    tvSupport.visibility = View.VISIBLE
                }
                // The key is read again here, and a missing key is sent as an empty string.
                ztViewModel.obtainHtml(intent.getStringExtra("key") ?: "", 2)
            }
        }
        // The observer is registered in every branch, but only the key branch above starts a
        // request. It hides the loading indicator for any result, and replaces the page only when
        // status equals RESPONSE_OK and data is non-empty.
        ztViewModel.htmlModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                if (!TextUtils.isEmpty(it.data)) {
                    var bodyHTML = it.data
                    bodyHTML = bodyHTML?.replace("\n", "<br/>")
                    getHtml5WebView()?.loadDataWithBaseURL(null, buildHtmlData(title ?: "", bodyHTML
                            ?: ""), "text/html", "utf-8", null);
                }
            }
        })
    }

    /**
     * The title and body are inserted as they are, without escaping. The viewport meta fits the
     * page to the device width, and the style keeps images within the screen width.
     */
    private fun buildHtmlData(title: String, bodyHTML: String): String {
        val head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style> <title>$title</title> </head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        findViewById<SimpleToolbar>(R.id.simpleToolbar).visibility = View.VISIBLE
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        super.onShowCustomView(view, callback)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).visibility = View.GONE
    }

    /**
     * A page title reported by the WebView overwrites the title taken from the intent.
     */
    override fun onReceiveTitle(view: WebView, title: String) {
        super.onReceiveTitle(view, title)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setText(title)
    }
}
