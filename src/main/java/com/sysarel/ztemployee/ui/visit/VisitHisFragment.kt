/*
 * Shows one paged, pull-to-refresh list of visits inside VisitListActivity. The list is filtered
 * by the type and optional property passed through newInstance arguments and by the activity's
 * search value. The refresh and load-more listeners set the page counter and call
 * VisitViewModel.queryVisitList. The single visitListModel observer reads that same counter to
 * decide whether to replace or append data and which SmartRefreshLayout completion to signal.
 * Loading starts only when lazyLoad calls autoRefresh, and an OK result from VisitInfoActivity
 * reloads the list and calls the activity's queryNum.
 */
package com.sysarel.ztemployee.ui.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.VisitAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.VisitViewModel

import kotlinx.android.synthetic.main.fragment_quality.*

import org.jetbrains.anko.support.v4.startActivityForResult

class VisitHisFragment : LazyLoadFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_quality
    }
    companion object{
        /**
         * type defaults to 0 here, while the type property below falls back to -1 only when there
         * is no arguments bundle. entity may be null, in which case queries send an empty property
         * id.
         */
        fun newInstance(type:Int = 0,entity:PropertyEntity?):VisitHisFragment{
            val fragment = VisitHisFragment()
            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putParcelable("property",entity)
            fragment.arguments = bundle
            return fragment
        }
    }
    private val viewModel by lazy { ViewModelProviders.of(this)[VisitViewModel::class.java] }
    private var page = 1
    private val property:PropertyEntity? by lazy { arguments?.getParcelable("property") }
    /**
     * Resolved on first use, which is the first refresh or load-more query that reads act.search.
     */
    private val act by lazy { activity!! as VisitListActivity }
    private val requestViewInfoCode = 1

    override fun initPrepare() {
        rv_quality.adapter = visitAdapter
        rv_quality.layoutManager = LinearLayoutManager(rv_quality.context)
        // Opens the detail screen with the tapped visit's id and type plus this fragment's
        // property, under requestViewInfoCode so onActivityResult can recognise the return.
        visitAdapter.setOnItemClickListener { adapter, view, position ->
            startActivityForResult<VisitInfoActivity>(requestViewInfoCode, "id" to visitAdapter.data[position].id, "type" to visitAdapter.data[position].type,"property" to property)
        }

        viewModel.visitListModel.observe(this, androidx.lifecycle.Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        visitAdapter.setNewData(it.data)
                        // A page shorter than 20 items is the last one
                        if ((it.data?.size?:0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        visitAdapter.addData(it.data ?: listOf())
                        if ((it.data?.size?:0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // A failed load-more rolls page back, so the next pull retries the same
                        // page. For example, failing on page 3 leaves page at 2, and the next
                        // load-more requests 3 again.
                        page--
                    }
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            viewModel.queryVisitList(page, Constants.PAGE_SIZE, type, property?.id?:"", act.search)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request, because the observer treats any page above 1 as an
            // append rather than a replace.
            page++
            viewModel.queryVisitList(page, Constants.PAGE_SIZE, type, property?.id?:"", act.search)
        }
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener, which resets page to 1 and issues the first
        // query.
        smartRefreshLayout.autoRefresh()
    }

    private val visitAdapter by lazy { VisitAdapter() }
    private val type by lazy { arguments?.getInt("type")?:-1 }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail screen's OK result reloads, and it does so through the same autoRefresh
        // path as the initial load.
        if (requestCode == requestViewInfoCode && resultCode == Activity.RESULT_OK) {
            lazyLoad()
            (activity as VisitListActivity).queryNum()
        }
    }
}
