/*
 * Shows, for the property passed in the launching intent, each task category's latest time and
 * pending count, and opens that category's screen when its row is tapped. onCreate registers an
 * observer on the view model's task-count data before calling queryTaskNum, so one reply fills
 * every row. A loading indicator is shown before the request and dismissed when the reply arrives.
 * Each category row pairs a time formatted by TimeHelper with a count badge. A non-OK reply shows
 * its message and closes the screen, and onTaskMsgViewClick passes the same property extra on to
 * each target screen.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.approval.ApprovalActivity
import com.sysarel.ztemployee.ui.complain.ComplainListActivity
import com.sysarel.ztemployee.ui.patrol.PatrolActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.viewmodel.TaskViewModel
import com.sysarel.ztemployee.ui.visit.VisitListActivity

import org.jetbrains.anko.startActivity

class TaskMsgActivity : BaseActivity() {
    /**
     * Obtained through ViewModelProviders on first use in onCreate, so the view model is scoped to
     * this activity rather than built anew by each caller.
     */
    private val taskViewModel by lazy {
        ViewModelProviders.of(this).get(TaskViewModel::class.java)
    }

    private val property by lazy {
        // Read from the intent on first access and null when the extra is missing. In that case
        // the query below gets an empty id and every target screen gets a null property extra.
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_msg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        // Registering before queryTaskNum runs means its reply reaches this callback. Every reply,
        // successful or not, ends the loading state started below.
        taskViewModel.taskNumModel.observe(this, Observer {
            dismissLoading()
            // Only RESPONSE_OK fills the rows; a null data block still counts as success, so every
            // time is formatted from null and every badge is hidden.
            if (it.status == Constants.RESPONSE_OK) {
                findViewById<TextView>(R.id.tv_quality_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.qualityInspectionTime)
                findViewById<TextView>(R.id.tv_quality_count).apply {
                    // Every badge follows the same rule: a null data block or null count counts as
                    // zero, and only a positive count is shown. For example, 3 shows "3" while 0
                    // or null hides the badge, and INVISIBLE keeps its space so the row layout
                    // does not shift.
                    if ((it.data?.qualityInspectionNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        // Inside the positive branch the count is known to be non-null, so
                        // toString never produces the text "null".
                        text = it.data?.qualityInspectionNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_repair_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.repairTime)
                findViewById<TextView>(R.id.tv_repair_count).apply {
                    if ((it.data?.repairNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.repairNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_approval_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.approvalTime)
                findViewById<TextView>(R.id.tv_approval_count).apply {
                    if ((it.data?.approvalNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.approvalNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_patrol_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.patrolTime)
                findViewById<TextView>(R.id.tv_patrol_count).apply {
                    if ((it.data?.patrolNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.patrolNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_update_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.qualityRectificationTime)
                findViewById<TextView>(R.id.tv_update_count).apply {
                    if ((it.data?.qualityRectificationNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.qualityRectificationNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_visit_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.visitsTime)
                findViewById<TextView>(R.id.tv_visit_count).apply {
                    if ((it.data?.visitsNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.visitsNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                findViewById<TextView>(R.id.tv_complain_time).text =
                    TimeHelper.formatTaskNumTime(it.data?.complaintsTime)
                findViewById<TextView>(R.id.tv_complain_count).apply {
                    if ((it.data?.complaintsNum ?: 0) > 0) {
                        visibility = View.VISIBLE
                        text = it.data?.complaintsNum.toString()
                    } else {
                        visibility = View.INVISIBLE
                    }
                }
            } else {
                // On any other status the server message, or an empty string when absent, is
                // toasted. The activity then finishes, leaving the rows unfilled.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                finish()
            }
        })
        // The indicator goes up before the request; only the observer above takes it down.
        showLoading()
        // A null property or null id still sends a query, using an empty id rather than skipping
        // the call.
        taskViewModel.queryTaskNum(property?.id ?: "")
    }

    /**
     * Routes a tapped row to its screen by view id, and each screen receives the possibly null
     * property under "property". Ids not listed here do nothing.
     */
    fun onTaskMsgViewClick(view: View) {
        when (view.id) {
            R.id.rl_repair -> {
                // The repair history screen additionally receives the fixed status string "2".
                startActivity<RepairHistoryActivity>(
                    "status" to "2",
                    "property" to property
                )
            }
            R.id.rl_quality -> {
                startActivity<QualityTaskActivity>("property" to property)
            }
            R.id.rl_patrol -> {
                startActivity<PatrolActivity>("property" to property)
            }
            R.id.rl_visit -> {
                // Visits and complaints open their list screens with fixed index values, 1 and 2
                // respectively.
                startActivity<VisitListActivity>("property" to property, "index" to 1)
            }
            R.id.rl_update -> {
                startActivity<QualityModifyActivity>("property" to property)
            }
            R.id.rl_approval -> {
                startActivity<ApprovalActivity>("property" to property)
            }
            R.id.rl_complain -> {
                startActivity<ComplainListActivity>("property" to property, "index" to 2)
            }
        }
    }
}
