/*
 * Pages the property's visitor history into a RecyclerView through VisitorViewModel. The page
 * field is shared state: the refresh and load-more listeners set it before calling query, and the
 * visitorModel observer reads it to decide whether a reply replaces the list or extends it.
 * autoRefresh at the end of onCreate runs the refresh listener, which makes the first request.
 */
package com.sysarel.ztemployee.ui.visitor

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.VisitorHistoryAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.VisitorViewModel
import kotlinx.android.synthetic.main.activity_visitor_history.*
import org.jetbrains.anko.startActivity

/**
 * 访客记录 of the property (extra property), 20 a page; a row opens its detail.
 */
class VisitorHistoryActivity : BaseActivity() {
    /**
     * May be null; the request then sends an empty propertyId.
     */
    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    private val viewModel by lazy { ViewModelProviders.of(this)[VisitorViewModel::class.java] }
    private val visitorAdapter by lazy { VisitorHistoryAdapter() }
    /**
     * 1-based number of the page last asked for.
     */
    private var page = 1

    override fun getLayoutResId(): Int = R.layout.activity_visitor_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_visitor.adapter = visitorAdapter
        rv_visitor.layoutManager = LinearLayoutManager(this)
        // The row's id goes to VisitorInfoActivity as "id", or an empty string when the row has
        // none.
        visitorAdapter.setOnItemClickListener { _, _, position ->
            startActivity<VisitorInfoActivity>("id" to (visitorAdapter.data[position].id ?: ""))
        }
        // Page 1 replaces the list, later pages append; a page shorter than 20 is the last.
        viewModel.visitorModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    visitorAdapter.setNewData(it.data)
                    // For example 13 rows on page 1 end paging, so load-more stays off.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishRefreshWithNoMoreData()
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    visitorAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            } else {
                // A failed first page leaves page at 1, so a pull to refresh asks for it again.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // The next load-more asks for the same page again
                    page--
                }
            }
        })
        // Any refresh starts over from page 1 and the reply replaces the whole list.
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            query()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Raised before the query so the request asks for the next page; a failure lowers it
            // again in the observer.
            page++
            query()
        }
        smartRefreshLayout.autoRefresh()
    }

    private fun query() {
        // All values are sent as strings: the page number, a fixed size of 20 and the property id.
        viewModel.queryHistoryData(
            hashMapOf("pageNum" to page.toString(), "size" to "20", "propertyId" to (property?.id ?: ""))
        )
    }
}
