/*
 * Shows one approval passed in by the launching screen, and lets the current user act on it by
 * withdrawing, agreeing or disagreeing. onCreate fills the header, times, descriptions and forward
 * list from the entity, then uses the approval state and the logged-in user's id to decide which
 * action panels are shown. Each action shows a loading indicator and calls ApprovalViewModel, and
 * the two LiveData observers registered first handle the answer. On success they broadcast a
 * change locally and close the screen; on failure they show the server message.
 */
package com.sysarel.ztemployee.ui.approval

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskForwardApprovalAdapter
import com.sysarel.ztemployee.entity.ApprovalEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskInfoActivity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.viewmodel.ApprovalViewModel

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ApprovalInfoActivity :  BaseActivity() {

    /**
     * Read once from the "data" extra and may be null. Every use goes through ?. so a missing
     * extra leaves the fields blank, and no state branch below matches, so the panels keep their
     * layout defaults.
     */
    private val approval by lazy {
        intent.getParcelableExtra<ApprovalEntity?>("data")
    }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ApprovalViewModel::class.java)
    }

    private val approvalAdapter by lazy {
        TaskForwardApprovalAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_approval_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        val rvApproval = findViewById<RecyclerView>(R.id.rv_approval)

        rvApproval.adapter = approvalAdapter

        rvApproval.layoutManager = LinearLayoutManager(this)

        // Observers are registered before any click handler can fire a request, so every response
        // reaches one of them. Withdraw results arrive here and review results in the next
        // observer, and both behave the same way.
        viewModel.cancelApprovalModel.observe(this, Observer<HttpResult<JsonObject>> {
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                // On success the change is announced through a local broadcast with action
                // "action_approval_change", so any receiver registered for it in this process can
                // react before this screen closes.
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_approval_change"))
                finish()
            }
        })

        viewModel.reviewModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_approval_change"))
                finish()
            }
        })

        // The watcher is attached before the review text is prefilled further down, so that
        // setText also updates the counter. For example, a 37-character prefilled text shows
        // "37/200". The 200 is only displayed here and is not enforced in this code.
        findViewById<EditText>(R.id.edt_content).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_count).setText("${s?.length?:0}/200")
            }
        })

        // The label is two lines: a type name chosen from approval.type, values 1 to 8, then the
        // approval code. Any other type gives an empty first line.
        findViewById<TextView>(R.id.tv_right).text = StringBuilder().apply {
            append(when (approval?.type) {
                1 -> "巡逻任务"
                2 -> "报修任务"
                3 -> "品质检查任务"
                4 -> "品质整改"
                5 -> "金额调整"
                6 -> "公告"
                7 -> "活动"
                8 -> "用户投诉"
                else -> ""
            })
            append("\n")
            append(approval?.code)
        }
        findViewById<TextView>(R.id.tv_name).text = approval?.name
        // Patrol approvals (type 1) read their times from the fields with suffix 1, and other
        // types use the plain fields. The same rule applies to the extension time below.
        findViewById<TextView>(R.id.tv_time).text = if (approval?.type == 1) approval?.planTime1 else approval?.planTime
        // Category 2 reuses the receiver row to show the requested extension time and relabels its
        // caption. Any other category shows nowUser there.
        if (approval?.category == 2) {
            findViewById<TextView>(R.id.tv_1).text = "延期时间"
            findViewById<TextView>(R.id.tv_receiver).text =
                if (approval?.type == 1) approval?.extensionTime1 else approval?.extensionTime
        } else {
            findViewById<TextView>(R.id.tv_receiver).text = approval?.nowUser
        }
        findViewById<TextView>(R.id.tv_forward_description).text = approval?.applyDirections
        findViewById<EditText>(R.id.edt_content).setText(approval?.reviewDirections)
        approvalAdapter.setNewData(approval?.list)

        // Panels depend on state. In state 0 they are opened per role; in states 1 to 3 all are
        // hidden; in state 4 only the withdraw button is shown, to any viewer. Any other state
        // changes nothing.
        when(approval?.state) {
            // state 0: the applicant can withdraw, the reviewer can agree or disagree
            0 -> {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_submit).visibility = View.GONE
                // Both role checks compare against the logged-in user's id. A user who is both
                // applicant and reviewer sees the withdraw button and the review options together.
                if (approval?.applyUserId == getUser(this)?.id) {
                    findViewById<FrameLayout>(R.id.fl_submit).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                        showLoading()
                        // A missing id is sent as "" and a missing type as 0.
                        viewModel.cancelApproval(approval?.id ?: "", approval?.type ?: 0)
                    }
                }
                if (approval?.reviewUserId == getUser(this)?.id) {
                    findViewById<LinearLayout>(R.id.ll_comment).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_options).visibility = View.VISIBLE
                }
                // These buttons sit inside ll_options, so they can only be tapped when the
                // reviewer check above made that panel visible. Status "1" means agree and "2"
                // means disagree. The type is sent as text, so a null approval would send "null".
                findViewById<TextView>(R.id.tv_agree).setOnClickListener {
                    showLoading()
                    viewModel.taskReviewData(hashMapOf("id" to (approval?.id ?: ""),
                        "reviewDirections" to findViewById<EditText>(R.id.edt_content).text.toString(),
                        "status" to "1",
                        "type" to "${approval?.type}",
                        ))
                }

                findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
                    showLoading()
                    viewModel.taskReviewData(hashMapOf("id" to (approval?.id ?: ""),
                        "reviewDirections" to findViewById<EditText>(R.id.edt_content).text.toString(),
                        "status" to "2",
                        "type" to "${approval?.type}",
                        ))
                }
            }
            1, 2, 3 -> {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_submit).visibility = View.GONE
            }
            4 -> {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_submit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                    showLoading()
                    viewModel.cancelApproval(approval?.id ?: "", approval?.type ?: 0)
                }
            }
        }
        // Tapping the label opens the underlying task by taskId for types 1 to 3, passing the
        // state as text. Types 4 to 8 open nothing.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            when (approval?.type) {
                1 -> {
                    startActivity<TaskInfoActivity>("id" to approval?.taskId, "state" to "${approval?.state}")
                }
                2 -> {
                    startActivity<RepairInfoActivity>("id" to approval?.taskId,
                        "state" to "${approval?.state}",
                        "repairType" to approval?.type)
                }

                3 -> {
                    // Only the quality-check detail screen is started for a result, with request
                    // code 101.
                    startActivityForResult<QualityTaskInfoActivity>(101,"id" to approval?.taskId,"state" to "${approval?.state}")
                }
                4 -> {
                }
                5 -> {
                }
                6 -> {
                }
                7 -> {
                }
                8 -> {
                }
            }
        }
    }

}
