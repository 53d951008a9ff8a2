/*
 * Shows a paged list of properties from PersonalViewModel, where tapping a row opens
 * HouseInfoActivity with that item's id as "houseId". The page field is shared state: the refresh
 * listener resets it to 1 and the load-more listener increments it before querying, and the
 * observer on propertyModel reads it to decide whether a response replaces the list or is appended
 * to it.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.SimpleListAdapter
import com.sysarel.ztemployee.ui.house.HouseInfoActivity
import com.sysarel.ztemployee.ui.viewmodel.PersonalViewModel
import kotlinx.android.synthetic.main.activity_my_property.*
import org.jetbrains.anko.startActivity

class MyPropertyActivity : BaseActivity() {
    /**
     * This flag only changes the toolbar title; the list and its query are the same either way.
     */
    private val isAccess by lazy { intent.getBooleanExtra("isAccess", false) }
    private val simpleListAdapter by lazy {
        SimpleListAdapter()
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(PersonalViewModel::class.java)
    }
    private var page = 1
    override fun getLayoutResId() = R.layout.activity_my_property
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        if (isAccess) {
            simpleToolbar.setText("我的门禁")
        }
        rv_property.adapter = simpleListAdapter
        rv_property.layoutManager = LinearLayoutManager(this)

        simpleListAdapter.setOnItemClickListener { adapter, view, position ->
            this.startActivity<HouseInfoActivity>(
                "houseId" to simpleListAdapter.data[position].id
            )
        }

        viewModel.propertyModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        simpleListAdapter.setNewData(it.data)
                        // A first page with fewer items than Constants.PAGE_SIZE means nothing
                        // further can be loaded, so load-more is turned off. Null data counts as 0
                        // items here.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }

                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        // Null data appends an empty list, which leaves the adapter unchanged.
                        simpleListAdapter.addData(it.data ?: listOf())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    // The observer checks page again rather than tracking which gesture started
                    // the request, so it depends on page not changing while a query is in flight.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // Rolls the page back so the next load-more requests the same page. For
                        // example, a failure on page 3 sets page back to 2, and the retry
                        // increments it to 3 again.
                        page--
                    }
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            viewModel.queryProperty(page)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            viewModel.queryProperty(page)
        }
        // Fires the refresh listener once on open, which loads page 1.
        smartRefreshLayout.autoRefresh()
    }
}
