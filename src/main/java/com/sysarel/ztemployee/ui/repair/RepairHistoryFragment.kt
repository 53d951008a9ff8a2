/*
 * Shows one tab of repair records as a paged list that is loaded lazily through a pull-to-refresh
 * layout. When the tab is first shown, lazyLoad starts an auto refresh, whose listener resets the
 * page and calls query. query builds request parameters from the host activity's filter and asks
 * RepairViewModel to load them. The observer set up in initPrepare then either replaces or appends
 * the list, depending on the shared page counter. Tapping a row opens RepairInfoActivity for that
 * record.
 */
package com.sysarel.ztemployee.ui.repair

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairHistoryAdapter
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity

class RepairHistoryFragment : LazyLoadFragment() {

    private val repairViewModel by lazy { ViewModelProviders.of(this).get(RepairViewModel::class.java) }
    private var page = 1
    private val repairHistoryAdapter by lazy {
        RepairHistoryAdapter()
    }

    /**
     * Status passed in through newInstance; if the fragment has no arguments it falls back to 0.
     */
    private val state by lazy { arguments?.getInt("state", 0) ?: 0 }

    /**
     * Shared across every query: the fixed keys are set once in initPrepare, and the paging and
     * filter keys are overwritten on each call.
     */
    private val params = HashMap<String, String>()
    /**
     * Resolved on first use and cached; it is null when the host is not RepairHistoryActivity, and
     * the filter keys are then sent as empty strings.
     */
    private val repairFilter by lazy {
        (activity as? RepairHistoryActivity)?.repairFilter
    }


    companion object {
        fun newInstance(state: Int): RepairHistoryFragment {
            return RepairHistoryFragment().apply {
                val bundle = Bundle()
                bundle.putInt("state", state)
                arguments = bundle
            }
        }
    }

    override fun initPrepare() {
        val rvHistory = requireView().findViewById<RecyclerView>(R.id.rv_history)
        rvHistory.adapter = repairHistoryAdapter
        rvHistory.layoutManager = LinearLayoutManager(rvHistory.context)
        // The position indexes the adapter's current data, so it also covers rows added by later
        // pages; state is passed on as a String.
        repairHistoryAdapter.setOnItemClickListener { _, _, position ->
            val repairEntity = repairHistoryAdapter.data[position]
            requireActivity().startActivity<RepairInfoActivity>(
                "id" to repairEntity.id,
                "repairType" to repairEntity.type,
                "state" to repairEntity.state.toString()
            )
        }


        // The observer is bound to the fragment's lifecycle and reads page to decide whether a
        // response belongs to a refresh or to a load-more.
        repairViewModel.repairsModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    // A page shorter than the page size means there is nothing more to load
                    if (page == 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                        repairHistoryAdapter.setNewData(it.data)
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                        }
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                        repairHistoryAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    // A failed load-more steps page back, so the next load-more asks for the same
                    // page again instead of skipping it, e.g. page 3 fails → 2 → next swipe
                    // requests 3.
                    if (page == 1) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                        page--
                    }
                }
            }
        })


        // Set once here; only pageNo and the filter keys change between queries.
        params["size"] = "20"
        params["state"] = "$state"


        // A refresh always restarts from page 1, so the observer replaces the list instead of
        // appending to it.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            query()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Incremented before the request; the error branch of the observer undoes this if the
            // load fails.
            page++
            query()
        }


    }


    /**
     * The filter fields are read fresh on each call, so edits made in the host activity's filter
     * apply to the next refresh or load-more.
     */
    private fun query() {
        params["pageNo"] = "$page"
        // An empty search removes condition entirely, so a previous search term is not sent again;
        // the other filter keys are always present, possibly as empty strings.
        if (!repairFilter?.search.isNullOrEmpty()) {
            params["condition"] = repairFilter?.search ?: ""
        } else params.remove("condition")
        params["classification"] = repairFilter?.types ?: ""
        params["type"] = repairFilter?.sources ?: ""
        params["propertyId"] = repairFilter?.property?.id ?: ""
        repairViewModel.queryRepairs(params)
    }


    /**
     * Triggers the refresh listener set in initPrepare, so the first page loads through the same
     * path as a manual pull.
     */
    override fun lazyLoad() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_repair_history
    }
}
