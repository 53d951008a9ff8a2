/*
 * Shows one dispatch-task state as a paged pull-to-refresh list and opens a detail screen chosen
 * by each tapped task's type. initPrepare wires the adapter, the view-model observer and the
 * refresh and load-more listeners. lazyLoad starts an automatic refresh, whose listener resets
 * page to 1 and calls query. query rebuilds the shared params map from the host activity's filter
 * and asks the view model for that page. The observer reads the same page counter to decide
 * whether to replace or append rows, and it steps the counter back after a failed load-more.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskDispatchAdapter
import com.sysarel.ztemployee.entity.TaskDispatchEntity
import com.sysarel.ztemployee.ui.viewmodel.DispatchViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.startActivity

class DispatchFragment : LazyLoadFragment() {
    /**
     * One-based page number sent as pageNum; it is raised before each load-more and lowered again
     * if that load fails.
     */
    private var page: Int = 1
    private val state by lazy {
        // Read from the fragment arguments and defaults to 0 when absent; a negative value leaves
        // the state key out of the request.
        arguments?.getInt("state") ?: 0
    }
    /**
     * The same map is reused by every query, so each optional key is either overwritten or removed
     * to keep an old filter from leaking into the next request.
     */
    private val params = hashMapOf<String, String>()

    /**
     * Null when the host is not a DispatchActivity; query then removes search and type and sends
     * an empty propertyId.
     */
    private val repairFilter by lazy {
        (activity as? DispatchActivity)?.repairFilter
    }

    private val viewModel: DispatchViewModel by lazy {
        ViewModelProviders.of(this).get(DispatchViewModel::class.java)
    }

    companion object {
        /**
         * Stores state in the arguments bundle, which Android restores when it re-creates the
         * fragment.
         */
        fun newInstance(state: Int): DispatchFragment {
            val mFragment = DispatchFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            mFragment.arguments = bundle
            return mFragment
        }
    }
    override fun initPrepare() {
        val rvHistory = view!!.findViewById<RecyclerView>(R.id.rv_history)
        rvHistory.adapter = taskDispatchAdapter
        rvHistory.layoutManager = LinearLayoutManager(rvHistory.context)
        taskDispatchAdapter.setOnItemClickListener { _, _, position ->
            val item = taskDispatchAdapter.data[position]
            skip(item)
        }
        // The current page picks the branch. Page 1 replaces the rows, and later pages append
        // them. A reply with fewer than PAGE_SIZE rows ends paging, and a null list counts as zero
        // rows.
        viewModel.taskDispatchModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                        taskDispatchAdapter.setNewData(it.data)
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                        }
                    } else {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                        taskDispatchAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                    } else {
                        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                        // Steps back so the next load-more asks for the same page again: if page 3
                        // fails, page returns to 2, and the next pull requests 3 again.
                        page--
                    }
                }
            }
        })
        // The page size is fixed here, so only pageNum and the filter keys change between queries.
        params["size"] = "20"
        if (state > -1) {
            params["state"] = state.toString()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            query()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            page++
            query()
        }
    }

    private fun skip(task: TaskDispatchEntity) {
        // Task types 1 to 4 each open their own screen, and any other type does nothing. The
        // extras differ by screen: the quality screen gets the title as name, and the visit screen
        // gets no type.
        when (task.type) {
            1 -> {
                requireActivity().startActivity<RepairDispatchActivity>(
                    "id" to task.id,
                    "state" to task.state,
                    "type" to task.type1
                )
            }
            2 -> {
                requireActivity().startActivity<QualityDispatchActivity>(
                    "id" to task.id,
                    "name" to task.title,
                    "state" to task.state
                )
            }
            3 -> {
                requireActivity().startActivity<ComplainDispatchActivity>(
                    "id" to task.id,
                    "state" to task.state,
                    "type" to task.type1
                )
            }
            4 -> {
                requireActivity().startActivity<VisitDispatchActivity>(
                    "id" to task.id,
                    "state" to task.state
                )
            }
        }
    }
    private val taskDispatchAdapter by lazy {
        TaskDispatchAdapter()
    }

    private fun query() {
        // Must be set before the request because the listeners change page just before calling
        // query.
        params["pageNum"] = page.toString()
        if (!repairFilter?.search.isNullOrEmpty()) {
            params["search"] = repairFilter?.search ?: ""
        } else {
            params.remove("search")
        }
        if (repairFilter?.types.isNullOrEmpty()) {
            params.remove("type")
        } else {
            params["type"] = repairFilter?.types ?: ""
        }
        // Always sent, as an empty string when no property is chosen or there is no filter.
        params["propertyId"] = repairFilter?.property?.id ?: ""
        viewModel.queryAssignmentList(params)
    }

    override fun lazyLoad() {
        // Triggers the refresh listener, so the list reloads from page 1 with the current filter.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private val requestApplyCode = 1

    override fun getLayoutResId(): Int {
        return R.layout.fragment_task_forward
    }

    /**
     * Reloads from the first page only for requestApplyCode with RESULT_OK, and ignores every
     * other result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == requestApplyCode) {
            lazyLoad()
        }
    }
}
