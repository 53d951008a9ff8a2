/*
 * Shows a paged list of task forward entries and lets the user open an entry's detail screen,
 * revoke a forward request, or pick entries and start a forward request. Loading goes through
 * TaskForwardViewModel: query() builds request parameters from the host activity's filter and the
 * current page, and the taskForwardModel observer either replaces or appends adapter data, then
 * closes the refresh or load-more state. The page counter is shared by the refresh and load-more
 * listeners and that observer, which picks replace or append from page == 1. Checked entries from
 * the adapter callback are kept in data, which both forward actions use. The host activity turns
 * the selection bar on and off through showForwardView, hideForwardView and closeForwardView.
 */
package com.sysarel.ztemployee.ui.task

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskForwardAdapter
import com.sysarel.ztemployee.entity.TaskForwardEntity
import com.sysarel.ztemployee.ui.complain.ComplainInfoActivity
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskInfoActivity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.viewmodel.TaskForwardViewModel

import kotlinx.android.synthetic.main.fragment_task_forward.*

import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity

class TaskForwardFragment : LazyLoadFragment() {

    private val state by lazy { arguments?.getInt("state") ?: 0 }
    /**
     * One-based page number: incremented before a load-more and decremented again if that load
     * fails, so the next attempt asks for the same page.
     */
    private var page = 1
    /**
     * Reused by every query; keys whose filter is empty are removed in query() so values from an
     * earlier search do not carry over.
     */
    private val params = hashMapOf<String, String>()
    /**
     * Lazy, so the first value read from the host is cached; if the host is not a
     * TaskForwardActivity this is null, and query() then sends an empty propertyId and no name or
     * type.
     */
    private val repairFilter by lazy { (activity as? TaskForwardActivity)?.repairFilter }

    private val viewModel by lazy { ViewModelProviders.of(this).get(TaskForwardViewModel::class.java) }

    /**
     * Holds the currently checked entries, or a one-element list for a single-item forward; both
     * paths write here, so a single forward replaces any multi-selection.
     */
    private val data = arrayListOf<TaskForwardEntity>()
    /**
     * Defaults to true without arguments; it is handed to the adapter and to the query, and it
     * chooses which branch skip() runs.
     */
    private val isFilter by lazy { arguments?.getBoolean("isFilter") ?: true }
    private val taskForwardAdapter by lazy { TaskForwardAdapter(isFilter) }

    //申请单
    private val requestApplyCode = 1

    override fun getLayoutResId(): Int = R.layout.fragment_task_forward

    override fun initPrepare() {
        rv_history.adapter = taskForwardAdapter
        rv_history.layoutManager = LinearLayoutManager(rv_history.context)
        // A plain row tap opens the detail screen with invoke set to the opposite of isFilter;
        // only the tv_invoke child forces invoke to true.
        taskForwardAdapter.setOnItemClickListener { _, _, position ->
            val task = taskForwardAdapter.data[position]
            skip(task, !isFilter)
        }
        taskForwardAdapter.setOnItemChildClickListener { _, view, position ->
            val task = taskForwardAdapter.data[position]
            when (view.id) {
                R.id.tv_invoke -> {
                    skip(task, true)
                }
                R.id.tv_rollback -> {
                    // Only callback value 1 starts the revoke and shows loading; any other value
                    // closes the dialog without a request.
                    val alertDialog = AlertDialog.newInstance("", "确认撤销${task.code} ${task.name} \n任务转派申请", "取消", "确认").apply {
                        setCallback {
                            if (it == 1) {
                                showLoading()
                                viewModel.revokeTaskReview(task.id, task.type)
                            }
                        }
                    }
                    alertDialog.showDialog(childFragmentManager)
                }
                R.id.tv_turn_to -> {
                    // An entry whose apply is "1" is not forwarded again; the user sees
                    // task_approval_wait instead.
                    if (task.apply == "1") {
                        Toast.makeText(requireActivity(), R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
                    } else {
                        data.clear()
                        data.add(task)
                        // Started for a result so that onActivityResult can reload the list when
                        // the apply screen returns RESULT_OK.
                        startActivityForResult(intentFor<TaskForwardApplyActivity>("data" to data, "isFilter" to isFilter), requestApplyCode)
                    }
                }
            }
        }
        viewModel.revokeTaskReview.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // On success the list here is not reloaded directly; only the local broadcast
                // action_task_forward_change is sent.
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("action_task_forward_change"))
            } else {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.taskForwardModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    // Page 1 replaces the adapter data; a null list counts as 0 items, and fewer
                    // than Constants.PAGE_SIZE items mark the end so load-more is disabled.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        taskForwardAdapter.setNewData(it.data)
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        // Later pages append; a short page again ends load-more.
                        smartRefreshLayout.finishLoadMore(true)
                        taskForwardAdapter.addData(it.data ?: emptyList())

                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // Undoes the page++ from the load-more listener so a retry requests the
                        // same page number.
                        page--
                    }
                }
            }
        })
        //转派
        tv_forward.setOnClickListener {
            if (data.isNotEmpty()) {
                // Does nothing with an empty selection; this screen is not started for a result,
                // so the list is not reloaded when it returns.
                startActivity<TaskForwardApplyActivity>("isAll" to cb_all.isChecked, "data" to data)
            }
        }
        cb_all.setOnClickListener {
            taskForwardAdapter.selectAll(cb_all.isChecked)
        }
        // Keeps data in step with the adapter's checked entries and mirrors the count and
        // select-all state in the bar.
        taskForwardAdapter.setCallback { checkedTasks, allChecked ->
            data.clear()
            data.addAll(checkedTasks)
            tv_count.text = buildCountSpann(checkedTasks.size)
            cb_all.isChecked = allChecked
        }
        // The page size sent is fixed at "20", while the end-of-list checks compare against
        // Constants.PAGE_SIZE.
        params["size"] = "20"
        if (state > -1) {
            params["state"] = state.toString()
        }
        // A pull to refresh restarts at page 1 and also asks the host activity to reload its
        // counts.
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            (activity as? TaskForwardActivity)?.queryNum()
            query()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            query()
        }
    }

    /**
     * Picks a detail screen from task.type and converts the entry's state into the code that
     * screen takes. States are compared through toString(), so an unmatched value is passed on
     * unchanged, and an unmatched type opens nothing. Example: with isFilter true, a type 2 entry
     * in state "2" opens RepairInfoActivity with state "6".
     */
    private fun skip(task: TaskForwardEntity, invoke: Boolean) {
        var id: String? = null
        if (isFilter) {
            // States 0 and 1 open TaskForwardInfoActivity with the whole entry; every other state
            // opens a type-specific screen with task.id.
            if (task.state.toString() == "0" || task.state.toString() == "1") {
                id = task.taskId
            } else {
                id = task.id
            }
            when {
                task.state.toString() == "0" || task.state.toString() == "1" -> {
                    startActivity<TaskForwardInfoActivity>("data" to task, "isFilter" to isFilter)
                }
                else -> {
                    when (task.type) {
                        1 -> {
                            // Example: a type 1 entry in state "5" reaches TaskInfoActivity as
                            // state "2".
                            val state = when (task.state.toString()) {
                                "2" -> "3"
                                "5" -> "2"
                                "4" -> "1"
                                "6" -> "4"
                                else -> task.state.toString()
                            }
                            startActivity<TaskInfoActivity>(
                                "id" to id,
                                "invoke" to invoke,
                                "state" to state,
                                "apply" to task.apply
                            )
                        }
                        2 -> {
                            val state = when (task.state.toString()) {
                                "2" -> "6"
                                "5" -> "5"
                                "4" -> "3"
                                "6" -> "7"
                                else -> task.state.toString()
                            }
                            // repairType comes from type1 rather than from type.
                            startActivity<RepairInfoActivity>("id" to id, "type" to id, "repairType" to task.type1, "invoke" to invoke, "state" to state, "apply" to task.apply)
                        }
                        3 -> {
                            val state = when (task.state.toString()) {
                                "2" -> "5"
                                "5" -> "3"
                                "4" -> "1"
                                "6" -> "6"
                                else -> task.state.toString()
                            }
                            startActivity<QualityTaskInfoActivity>("id" to id, "invoke" to invoke, "state" to state, "apply" to task.apply)
                        }
                        4 -> {
                            val state = when (task.state.toString()) {
                                "2" -> "6"
                                "5" -> "5"
                                "4" -> "1"
                                "6" -> "7"
                                else -> task.state.toString()
                            }
                            startActivity<QualityModifyInfoActivity>("id" to id, "invoke" to invoke, "state" to state, "apply" to task.apply)
                        }
                        8 -> {
                            val state = when (task.state.toString()) {
                                "2" -> "4"
                                "5" -> "2"
                                "4" -> "1"
                                "6" -> "4"
                                else -> task.state.toString()
                            }
                            // No state extra is passed here, and type is sent as a string.
                            startActivity<ComplainInfoActivity>(
                                "id" to id,
                                "invoke" to invoke,
                                "apply" to task.apply,
                                "type" to task.type1.toString()
                            )
                        }

                    }
                }
            }
        } else {
            // Falls back to task.id when taskId is null or empty.
            if (task.taskId.isNullOrEmpty()) {
                id = task.id
            } else {
                id = task.taskId
            }
            when (task.type) {
                1 -> {
                    val state = when (task.state.toString()) {
                        "2" -> "4"
                        "3" -> "2"
                        "4" -> "3"
                        else -> task.state.toString()
                    }
                    startActivity<TaskInfoActivity>("id" to id, "invoke" to invoke, "state" to state, "apply" to task.apply)
                }
                2 -> {
                    // Repair states are remapped one by one here, for example "1" becomes "2" and
                    // "7" becomes "10".
                    val state = when (task.state.toString()) {
                        "1" -> "2"
                        "2" -> "7"
                        "3" -> "5"
                        "5" -> "4"
                        "4" -> "6"
                        "6" -> "9"
                        "7" -> "10"
                        else -> task.state.toString()
                    }
                    startActivity<RepairInfoActivity>(
                        "id" to id,
                        "invoke" to invoke,
                        "repairType" to task.type1,
                        "state" to state,
                        "apply" to task.apply
                    )
                }
                3 -> {
                    val state = when (task.state.toString()) {
                        "3" -> "3"
                        "5" -> "2"
                        "4" -> "5"
                        "6" -> "4"
                        "2" -> "6"
                        else -> task.state.toString()
                    }
                    startActivity<QualityTaskInfoActivity>("id" to id, "invoke" to invoke, "state" to state, "apply" to task.apply)
                }
                4 -> {
                    // Note that state "6" maps to "0" for this screen.
                    val state = when (task.state.toString()) {
                        "5" -> "3"
                        "3" -> "5"
                        "1" -> "1"
                        "2" -> "7"
                        "7" -> "8"
                        "6" -> "0"
                        "4" -> "6"
                        else -> task.state.toString()
                    }
                    startActivity<QualityModifyInfoActivity>("id" to id, "invoke" to invoke, "state" to state, "apply" to task.apply)
                }
                8 -> {
                    // Complaints pass code as well but no state, so no conversion is done.
                    startActivity<ComplainInfoActivity>("id" to id, "code" to task.code, "invoke" to invoke, "apply" to task.apply, "type" to task.type1.toString())

                }
            }
        }
    }

    fun showForwardView() {
        rl_forward.visibility = View.VISIBLE
        // The count is reset to zero each time the bar appears.
        tv_count.text = buildCountSpann(0)
        // Both showForwardView and hideForwardView toggle the adapter's select mode, so they must
        // be called in pairs. closeForwardView closes select mode regardless of its current state.
        taskForwardAdapter.toggleSelectModel()
    }

    fun hideForwardView() {
        rl_forward.visibility = View.GONE
        cb_all.isChecked = false
        tv_count.text = buildCountSpann(0)
        taskForwardAdapter.toggleSelectModel()
    }

    /**
     * Unlike hideForwardView, this forces select mode off, so it can be called when the bar is
     * already hidden without re-enabling selection.
     */
    fun closeForwardView() {
        rl_forward.visibility = View.GONE
        cb_all.isChecked = false
        tv_count.text = buildCountSpann(0)
        taskForwardAdapter.closeSelectModel()
    }

    /**
     * The prefix "合计：" is three characters long, so the span covers indices 3 up to 3 plus the
     * digit count. Example: num 12 gives "合计：12" with indices 3 to 5 coloured.
     */
    private fun buildCountSpann(num: Int): CharSequence {
        val spannableString = SpannableString("合计：$num")
        val i = num.toString().length + 3
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF6109")),
            3,
            i,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun query() {
        params["pageNum"] = page.toString()
        // A non-empty search text is sent as name; otherwise the key is removed.
        if (!repairFilter?.search.isNullOrEmpty()) {
            params["name"] = repairFilter?.search ?: ""
        } else {
            params.remove("name")
        }
        if (repairFilter?.types.isNullOrEmpty()) {
            params.remove("type")
        } else {
            params["type"] = repairFilter?.types ?: ""
        }
        // propertyId is always sent, as an empty string when no property is chosen.
        params["propertyId"] = repairFilter?.property?.id ?: ""
        viewModel.queryTaskReview(isFilter, params)
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener, which resets page to 1 and runs query().
        smartRefreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful forward apply from the single-item action reloads the list from page 1.
        if (requestCode == requestApplyCode && resultCode == Activity.RESULT_OK) {
            lazyLoad()
        }
    }

    companion object {
        /**
         * Both values go into the arguments bundle, so they are read back lazily by the state and
         * isFilter fields.
         */
        fun newInstance(state: Int, isFilter: Boolean = true): TaskForwardFragment {
            val fragment = TaskForwardFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            bundle.putBoolean("isFilter", isFilter)
            fragment.arguments = bundle
            return fragment
        }
    }
}
