/*
 * Shows one patrol task: it reads the task id, state, type, apply flag and property from the
 * launching intent, asks PatrolViewModel for the task, and fills the header and one row per
 * station when the answer arrives. The toolbar menu opens TaskActionActivity to cancel, delay or
 * forward the task, and the OK button opens ScannerActivity, both only while apply is "0". A
 * successful action is announced as a local "action_task_apply_change" broadcast, which this
 * screen's own receiver also hears and closes on; that receiver lives from onCreate to onDestroy.
 */
package com.sysarel.ztemployee.ui.patrol

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.task.TaskDetailsActivity
import com.sysarel.ztemployee.ui.viewmodel.PatrolViewModel

import kotlinx.android.synthetic.main.activity_task_info.*
import kotlinx.android.synthetic.main.item_task_info_layout.view.*

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TaskInfoActivity : BaseActivity() {
    /**
     * Lazy, so the provider is first asked once the activity exists; the same instance serves both
     * the observer and the query.
     */
    private val viewModel: PatrolViewModel by lazy {
        ViewModelProviders.of(this).get(PatrolViewModel::class.java)
    }
    /**
     * A missing "id" extra becomes an empty string, which is still passed to queryPatrolById.
     */
    private val patrolId: String by lazy {
        intent.getStringExtra("id") ?: ""
    }
    private lateinit var receiver: BroadcastReceiver
    /**
     * Defaults to "1"; "5", "6" and "7" turn the screen into a read-only status view, and "5" also
     * changes what a station row opens.
     */
    val state: String by lazy {
        intent.getStringExtra("state") ?: "1"
    }
    private val type: Int by lazy {
        intent.getIntExtra("type", 1)
    }
    /**
     * Stays null when the extra is absent; every action path checks for "0", so null blocks the
     * actions like any other value.
     */
    private val apply: String? by lazy {
        intent.getStringExtra("apply")
    }
    /**
     * Set only by a successful patrolInfoModel response; before that, menu actions build a
     * TaskActionEntity with empty id and code and null name and time.
     */
    var patrol: PatrolInfoEntity? = null
    /**
     * Matched in onActivityResult to recognise results from TaskActionActivity.
     */
    private val requestTaskActionCode = 1
    val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        simpleToolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_more_horiz_black_24dp)
        simpleToolbar.setOnMenuItemClickListener {
            // All three items share one entity and differ only in state: cancel sends 3, delay 2,
            // forward 1; with apply not "0" the click only shows the wait message.
            if (apply == "0") {
                when (it.itemId) {
                    R.id.action_cancel -> {
                        startActivityForResult<TaskActionActivity>(requestTaskActionCode,
                            "data" to TaskActionEntity(id = patrol?.id ?: "", type = 1, code = patrol?.id
                                ?: "", name = patrol?.name, time = patrol?.planTime, state = 3, apply = apply))
                    }
                    R.id.action_delay -> {
                        startActivityForResult<TaskActionActivity>(requestTaskActionCode,
                            "data" to TaskActionEntity(id = patrol?.id ?: "", type = 1, code = patrol?.id
                                ?: "", name = patrol?.name, time = patrol?.planTime, state = 2, apply = apply))
                    }
                    R.id.action_forward -> {
                        startActivityForResult<TaskActionActivity>(requestTaskActionCode,
                            "data" to TaskActionEntity(id = patrol?.id ?: "", type = 1, code = patrol?.id
                                ?: "", name = patrol?.name, time = patrol?.planTime, state = 1, apply = apply))
                    }
                }
            } else{
                Toast.makeText(this, R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
            }

            true
        }
        // The "invoke" extra defaults to true; when false, cancel and delay are hidden and forward
        // stays available.
        if (intent.getBooleanExtra("invoke", true)) {
            tv_ok.visibility = View.VISIBLE
        } else {

            simpleToolbar.menu.forEach {
                if (it.itemId == R.id.action_cancel || it.itemId == R.id.action_delay) {
                    it.isVisible = false
                }
            }
        }
        tv_ok.setOnClickListener {

            if (apply == "0") {
                // Completion is gated on the plan time: the first 19 characters are parsed by
                // TimeHelper, and if the current time is still earlier a toast refuses; otherwise
                // the scanner opens with patrol, type and property.
                val s = patrol?.planTime
                val str = s?.substring(0, 19)
                val parseTime = TimeHelper.parseTime(str)
                if (System.currentTimeMillis() < parseTime) {
                    Toast.makeText(this, "该任务不能提前完成", Toast.LENGTH_SHORT).show()
                } else {
                    startActivity<ScannerActivity>("type" to ScannerActivity.SCANNER_TYPE_PATROL, "taskType" to type, "patrol" to patrol, "property" to property)
                }
            } else{
                Toast.makeText(this, R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
            }

        }
        val inflater = LayoutInflater.from(this)

        // Each response hides the loading indicator shown before the query; a non-OK status shows
        // its message (or nothing) and closes the screen.
        viewModel.patrolInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                patrol = it.data
                tv_title.text = it.data?.name
                tv_time.text = "计划时间：${it.data?.planTime}"
                tv_line.text = "巡逻路线：${it.data?.lineName}"
                // One row per patrolSituation entry, appended to task_layout: state 0 gets yellow
                // text, 1 grey, and any other state an empty label in the default colour.
                it.data?.patrolSituation?.forEach { situation ->
                    val itemView =
                        inflater.inflate(R.layout.item_task_info_layout, task_layout, false)
                    itemView.tv_left.text = situation.name
                    itemView.tv_right.text = when (situation.state) {
                        0 -> {
                            itemView.tv_right.setTextColorResource(R.color.tvYellow)
                            "未巡逻"
                        }
                        1 -> {
                            itemView.tv_right.setTextColorResource(R.color.tvGrey)
                            "已巡逻"
                        }
                        else -> {
                            ""
                        }
                    }
                    task_layout.addView(itemView)
                    // Rows open the invoke page for state "5"; otherwise a patrolled station opens its record.
                    itemView.setOnClickListener {
                        if (state == "5") {
                            startActivity<TaskInvokeActivity>("patrol" to patrol, "taskId" to patrolId,"property" to property)
                        } else if (situation.state == 1) {
                            startActivity<TaskDetailsActivity>("taskDetails" to situation)
                        }
                    }
                }
            } else {
                toast(it.msg ?: "")
                finish()
            }
        })
        // Runs after the invoke check, so for these states the OK button ends up gone even when
        // "invoke" is true.
        when (state) {
            "5", "6", "7" -> {
                //隐藏掉不合适的布局
                simpleToolbar.menu.forEach {
                    it.isVisible = false
                }
                tv_ok.visibility = View.GONE
                ll_title.visibility = View.GONE
                tv_status.visibility = View.VISIBLE
                // Only state "5" also retitles the toolbar; "6" and "7" keep its title.
                tv_status.text = when (state) {
                    "5" -> {
                        simpleToolbar.setText("任务详情")
                        "已完成"
                    }
                    "6" -> "已作废"
                    "7" -> "已转派"
                    else -> ""
                }
            }
        }
        // Any local broadcast with this action closes the screen, including the one this activity
        // sends in onActivityResult.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    "action_task_apply_change" -> {
                        //任务申请状态变化，关闭当前页面
                        finish()
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_task_apply_change")
        // Registered with the local manager, so only broadcasts sent inside this app through
        // LocalBroadcastManager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
        showLoading()
        // The observer is already attached, so the response updates the views whenever it arrives.
        viewModel.queryPatrolById(patrolId, state)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the task-action request counts; the broadcast lets other screens
        // listening for the action close too, then this one finishes.
        if (requestTaskActionCode == requestCode && resultCode == Activity.RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_task_apply_change"))
            finish()
        }
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
