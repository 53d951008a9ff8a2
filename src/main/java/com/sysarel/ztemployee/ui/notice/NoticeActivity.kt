/*
 * Displays a paged list of notices with pull-to-refresh and load-more. The refresh and load-more
 * listeners set the page counter and ask NoticeViewModel for that page. The noticesModel observer
 * then reads the same counter to decide whether to replace or append the adapter data and which
 * SmartRefreshLayout state to finish. Tapping a notice opens WebViewActivity with that notice's
 * title and content.
 */
package com.sysarel.ztemployee.ui.notice

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.NoticeAdapter
import com.sysarel.ztemployee.ui.activity.WebViewActivity
import com.sysarel.ztemployee.ui.viewmodel.NoticeViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.startActivity

class NoticeActivity : BaseActivity() {

    private val noticeViewModel: NoticeViewModel by lazy {
        ViewModelProviders.of(this)[NoticeViewModel::class.java]
    }
    private val noticeAdapter: NoticeAdapter by lazy { NoticeAdapter() }

    override fun getLayoutResId() = R.layout.activity_notice

    /**
     * The listeners and the observer share this counter: 1 means a refresh response and anything
     * higher means a load-more response; it stays 0 until the first refresh.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_notice).run {
            adapter = noticeAdapter
            layoutManager = LinearLayoutManager(this@NoticeActivity)
        }
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // The observer is registered before autoRefresh, so the first response reaches it.
        noticeViewModel.noticesModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    noticeAdapter.setNewData(it.data)
                    // A page shorter than Constants.PAGE_SIZE means the list is complete, so
                    // further loading is switched off.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishRefreshWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    noticeAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            } else {
                // A failed refresh leaves the counter at 1 and does not touch the existing adapter
                // data.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // Rolls the counter back so the next load-more asks for the failed page again:
                    // after page 3 fails, the counter returns to 2 and the next load-more requests
                    // page 3.
                    page--
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            // Every request asks for 20 rows per page, with pages numbered from 1.
            noticeViewModel.queryNotices(
                hashMapOf(
                    "pageNum" to page.toString(),
                    "size" to "20"
                )
            )
        }.setOnLoadMoreListener {
            page++
            noticeViewModel.queryNotices(
                hashMapOf(
                    "pageNum" to page.toString(),
                    "size" to "20"
                )
            )
        }
        // This triggers the refresh listener, so the first page loads when the screen opens.
        smartRefreshLayout.autoRefresh()
        // The item is read from the adapter's current data at the clicked position, and its title
        // and content are passed as extras.
        noticeAdapter.setOnItemClickListener { _, _, position ->
            startActivity<WebViewActivity>(
                "title" to noticeAdapter.data[position].title,
                "content" to noticeAdapter.data[position].content
            )
        }
    }
}
