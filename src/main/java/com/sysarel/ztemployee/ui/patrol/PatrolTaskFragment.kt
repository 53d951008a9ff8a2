/*
 * Shows a paged list of patrol tasks inside a PatrolTaskActivity, filtered by the type and time
 * arguments plus the host's keyword and property. Pull-to-refresh resets page to 1 and load-more
 * increments it; both call doQuery, which passes the query params to PatrolViewModel. The
 * patrolsViewModel observer then replaces or appends the adapter data and closes the refresh or
 * load-more state. Tapping a row opens task details only if no other task is already running, and
 * a confirmed rollback revokes the task and then triggers a refresh.
 */
package com.sysarel.ztemployee.ui.patrol

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.PatrolTaskAdapter
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.viewmodel.PatrolViewModel
import kotlinx.android.synthetic.main.fragment_patrol_task.*
import org.jetbrains.anko.support.v4.startActivity

class PatrolTaskFragment : LazyLoadFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_patrol_task

    /**
     * Defaults to 0 when absent; doQuery sends a state filter only when type is above 0, so 0
     * means no state filter.
     */
    private val type: Int by lazy { arguments?.getInt("type") ?: 0 }
    private val time: String by lazy { arguments?.getString("time") ?: "" }

    private val viewModel: PatrolViewModel by lazy {
        ViewModelProviders.of(this).get(
            PatrolViewModel::class.java
        )
    }
    /**
     * One-based page counter shared by the listeners and the observer; the observer reads it to
     * choose replace versus append, so it must still match the request whose response arrives.
     */
    private var page = 1
    private val parent:PatrolTaskActivity? by lazy { activity as? PatrolTaskActivity }


    internal val patrolTaskAdapter: PatrolTaskAdapter by lazy { PatrolTaskAdapter() }

    override fun initPrepare() {

        rv_task.adapter = patrolTaskAdapter
        rv_task.layoutManager = LinearLayoutManager(rv_task.context)
        patrolTaskAdapter.setOnItemClickListener { _, _, position ->

            invokeByPosition(position)

        }

        patrolTaskAdapter.setOnItemChildClickListener { _, view, pos ->
            val item = patrolTaskAdapter.data[pos]
            when (view.id) {
                R.id.tv_invoke -> {
                    invokeByPosition(pos)
                }
                R.id.tv_rollback -> {
                    val dialog = AlertDialog.newInstance("", "确认撤销${item.code} ${item.name} \n任务申请","取消","确认")
                    // Only callback value 1 starts the revoke; any other value does nothing.
                    dialog.setCallback {
                        when (it) {
                            1 -> {
                                showLoading()
                                viewModel.revokeTaskReview(item.id, 1)
                            }
                        }
                    }
                    dialog.showDialog(childFragmentManager)
                }
                R.id.tv_middle -> {
                    // Packs the row's id, code, name, time and apply into a TaskActionEntity for
                    // TaskActionActivity.
                    startActivity<TaskActionActivity>("data" to TaskActionEntity(item.id, 1, item.code, item.name, item.time, 1, item.apply))
                }

            }
        }

        viewModel.revokeTaskReview.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Reloads from page 1 so the revoked task shows its new state.
                smartRefreshLayout.autoRefresh()
            }
        })

        viewModel.patrolsViewModel.observe(this, Observer {
            val status = it.status
            if (status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    patrolTaskAdapter.setNewData(it.data)
                    // A short page means the end of the list, for example 12 rows when PAGE_SIZE
                    // is 20, so further loading is turned off.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    patrolTaskAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // Undoes the increment from the load-more listener, so the next load-more asks
                    // for the same page again; a failed first page needs no rollback because page
                    // stays 1.
                    page--
                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            doQuery()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            doQuery()
        }
    }

    private fun doQuery() {
        val params = HashMap<String, String>()
        params["pageNum"] = "$page"
        params["size"] = "20"
        if (type > 0) {
            params["state"] = "$type"
        }
        params["time"] = time
        // The keyword is read from the host at query time, so each refresh uses the current search
        // text; a null or empty keyword leaves out the name param.
        if (!parent?.keyword.isNullOrEmpty()) {
            val value = parent?.keyword?:""
            params["name"] = value
        }

        // Sends an empty id when the host is not a PatrolTaskActivity or has no property.
        params["propertyId"] = (activity as? PatrolTaskActivity)?.property?.id ?: ""

        viewModel.query(params)
    }

    override fun lazyLoad() {
        // The query only runs because the refresh listener set in initPrepare responds to this
        // autoRefresh.
        smartRefreshLayout.autoRefresh()
    }

    internal fun invokeByPosition(pos: Int) {
        val item = patrolTaskAdapter.data[pos]
        val property = (activity as? PatrolTaskActivity)?.property
        // States 1 to 4 go through the running-task check and also pass the item type to the
        // details screen; any other state opens details directly, without type.
        if (item.state == "1" || item.state =="2" || item.state == "3"|| item.state == "4") {
            val invokeTaskId = (activity as? PatrolTaskActivity)?.invokeTaskId()
            // With no running task, any of these items opens. With one running, only that same
            // task opens, and the rest show a toast.
            if (invokeTaskId.isNullOrEmpty()) {
                //没有执行中的巡逻任务 进入到详情对task进行执行
                startActivity<TaskInfoActivity>(
                    "id" to item.id,
                    "state" to item.state,
                    "apply" to item.apply,
                    "type" to item.type,
                    "property" to property
                )
            } else {
                if (invokeTaskId == item.id) {
                    startActivity<TaskInfoActivity>(
                        "id" to item.id,
                        "state" to item.state,
                        "apply" to item.apply,
                        "type" to item.type,
                        "property" to property
                    )
                } else {
                    Toast.makeText(requireActivity(), "请先执行已经开始了的巡逻任务！", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            startActivity<TaskInfoActivity>(
                "id" to item.id,
                "apply" to item.apply,
                "state" to item.state,
                "property" to property
            )
        }
    }


    companion object {
        /**
         * Stores type and time in the arguments Bundle, where the lazy type and time properties
         * read them back.
         */
        fun newInstance(type: Int,time:String): PatrolTaskFragment {
            return PatrolTaskFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("time",time)
                }
            }
        }
    }
}
