/*
 * Shows the details of one forwarded task taken from the intent extra "data". The entity is added
 * as the single row of the apply list, and its `list` is loaded into the approval list. Its
 * comment and user fill the text fields, and the record title is shown or hidden from its state
 * and list. Views are touched only after super.onCreate.
 */
package com.sysarel.ztemployee.ui.task

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskForwardApplyAdapter
import com.sysarel.ztemployee.adapter.TaskForwardApprovalAdapter
import com.sysarel.ztemployee.entity.TaskForwardEntity

import kotlinx.android.synthetic.main.activity_task_forward_info.*

class TaskForwardInfoActivity : BaseActivity() {
    private val applyAdapter: TaskForwardApplyAdapter by lazy { TaskForwardApplyAdapter() }
    private val approvalAdapter: TaskForwardApprovalAdapter by lazy { TaskForwardApprovalAdapter() }
    // Defaults to true when the extra is absent, so callers that omit it get the state-0 rule
    // below.
    private val isFilter: Boolean by lazy { intent.getBooleanExtra("isFilter", true) }
    override fun getLayoutResId(): Int = R.layout.activity_task_forward_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_task.adapter = applyAdapter
        rv_task.layoutManager = LinearLayoutManager(this)
        rv_approval.adapter = approvalAdapter
        rv_approval.layoutManager = LinearLayoutManager(this)
        val data = intent.getParcelableExtra<TaskForwardEntity>("data")
        // With a null entity, both lists stay empty, the texts keep their layout values and the
        // record title ends up GONE.
        data?.let {
            applyAdapter.addData(data)
            approvalAdapter.setNewData(data.list)
            tv_forward_description.text = data.comment
            tv_receiver.text = data.user
        }
        val list = data?.list
        if (isFilter) {
            // The title shows for state 0 or a non-empty approval list; for example, state 3 with
            // an empty list hides it.
            if (data?.state == 0 || (data != null && list?.isNotEmpty() == true)) {
                tv_record_title.visibility = View.VISIBLE
            } else {
                tv_record_title.visibility = View.GONE
            }
        } else {
            // The same rule, with state 3 in place of 0; for example, state 0 with an empty list
            // hides it here.
            if (data?.state == 3 || (data != null && list?.isNotEmpty() == true)) {
                tv_record_title.visibility = View.VISIBLE
            } else {
                tv_record_title.visibility = View.GONE
            }
        }
    }
}
