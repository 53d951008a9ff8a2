/*
 * Shows an approvals list with pull-to-refresh and paging, filtered by a state and an optional
 * property taken from the fragment arguments. initPrepare wires the list, the refresh and
 * load-more listeners and one observer. Each pull sets page and calls query, which sends the
 * shared params map to the view model. The observer then replaces or extends the adapter data,
 * depending on whether page is 1. lazyLoad starts the first load by triggering an automatic
 * refresh, which relies on the listeners set in initPrepare.
 */
package com.sysarel.ztemployee.ui.approval

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ApprovalAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.ApprovalViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity

class ApprovalFragment : LazyLoadFragment() {

    private val approvalViewModel: ApprovalViewModel by lazy { ViewModelProviders.of(this)[ApprovalViewModel::class.java] }

    /**
     * Current page, starting at 1; load-more increments it before querying.
     */
    private var page: Int = 1

    private val approvalAdapter: ApprovalAdapter by lazy { ApprovalAdapter() }

    /**
     * Missing arguments give 0; a state of -1 or below adds no state filter, since only values
     * above -1 are put into params.
     */
    private val state: Int by lazy { arguments?.getInt("state") ?: 0 }

    /**
     * Reused by every query: size and state are set once in initPrepare, while pageNum and
     * propertyId are overwritten on each call.
     */
    private val params = HashMap<String, String>()

    private val property: PropertyEntity? by lazy { arguments?.getParcelable<PropertyEntity>("property") }

    companion object {
        fun newInstance(state: Int, property: PropertyEntity?): ApprovalFragment {
            val fragment = ApprovalFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            bundle.putParcelable("property", property)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_approval

    override fun initPrepare() {
        view!!.findViewById<RecyclerView>(R.id.rv_approval).apply {
            adapter = approvalAdapter
            layoutManager = LinearLayoutManager(context)
        }
        approvalAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<ApprovalInfoActivity>("data" to approvalAdapter.data[position])
        }
        // The page value at the time the response arrives decides whether the result replaces the
        // list (page 1) or is appended.
        approvalViewModel.approvalsModel.observe(this) {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    approvalAdapter.setNewData(it.data)
                    // fewer items than the page size means this was the last page
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    approvalAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    // Undoes the load-more increment so the next attempt asks for the same page;
                    // for example, page 3 fails, page returns to 2, and the next load-more
                    // requests 3 again.
                    page--
                }
            }
        }
        // The page size is sent here as the literal 20, while the last-page checks compare against
        // Constants.PAGE_SIZE.
        params["size"] = "20"
        if (state > -1)
            params["state"] = "$state"
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            query()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            page++
            query()
        }
    }

    private fun query() {
        params["pageNum"] = "$page"
        // propertyId is always present in params, empty when no property was passed.
        params["propertyId"] = property?.id ?: ""
        approvalViewModel.queryApprovals(params)
    }

    override fun lazyLoad() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }
}
