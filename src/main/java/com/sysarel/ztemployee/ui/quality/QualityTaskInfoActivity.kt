/*
 * Shows an inspection plan or task loaded by id, renders its check items, and lets the user fill
 * in results and submit them. onCreate wires the toolbar menu and submit button, registers
 * observers on the QualityViewModel's LiveData, and then starts the query. The planInfoModel
 * observer fills the header and builds one row per check item, plus a parallel scores list that
 * each row's listeners update by position. Submitting either validates scores and sends them as
 * JSON, or only updates the state of a completed task. A successful submit, state update or menu
 * action broadcasts "action_quality_task_change" and closes the screen.
 */
package com.sysarel.ztemployee.ui.quality

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.QualityInfoEntity
import com.sysarel.ztemployee.entity.QualityScoreEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.viewmodel.QualityViewModel

import kotlinx.android.synthetic.main.activity_quality_task_info.*
import kotlinx.android.synthetic.main.layout_check_item.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class QualityTaskInfoActivity : BaseActivity() {
    /**
     * When true, the toolbar menu is hidden, the status and button block is skipped and every
     * row's result area is hidden.
     */
    private val isPlan by lazy { intent.getBooleanExtra("isPlan", false) }
    /**
     * Falls back to an empty id when the extra is absent.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    /**
     * Stays null until a successful load, so menu actions taken earlier pass a null name and
     * planTime.
     */
    private var qualityInfo: QualityInfoEntity? = null
    private val viewModel by lazy { ViewModelProviders.of(this).get(QualityViewModel::class.java) }
    /**
     * Holds one entry per check item, in the same order as the inflated rows, because row
     * listeners write into it by index; it is serialized as the submit payload.
     */
    private val scores = ArrayList<QualityScoreEntity>()
    /**
     * Status code as a string; "1", "3", "5" and "6" are the pending states in which actions and
     * editing are enabled.
     */
    private val state by lazy { intent.getStringExtra("state") }
    /**
     * Any value other than "0", including a missing extra, blocks both menu actions and submit
     * with the approval-wait toast.
     */
    private val apply by lazy { intent.getStringExtra("apply") }
    /**
     * Matched in onActivityResult to recognise a finished TaskActionActivity.
     */
    private val requestActionCode = 1
    /**
     * Starts as true, so the start-date check applies until commonModel delivers a setting.
     */
    private var checkTime = true

    override fun getLayoutResId(): Int = R.layout.activity_quality_task_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        simpleToolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_more_horiz_black_24dp)
        // The three actions build the same TaskActionEntity and differ only in the sixth argument:
        // 1 for forward, 2 for delay and 3 for cancel.
        simpleToolbar.setOnMenuItemClickListener {
            if (apply != "0") {
                toast(R.string.task_approval_wait)
            } else {
                when (it.itemId) {
                    R.id.action_forward -> {
                        startActivityForResult<TaskActionActivity>(requestActionCode, "data" to TaskActionEntity(id, 3, id, qualityInfo?.name, qualityInfo?.planTime, 1, apply))
                    }
                    R.id.action_cancel -> {
                        startActivityForResult<TaskActionActivity>(requestActionCode, "data" to TaskActionEntity(id, 3, id, qualityInfo?.name, qualityInfo?.planTime, 3, apply))
                    }
                    R.id.action_delay -> {
                        startActivityForResult<TaskActionActivity>(requestActionCode, "data" to TaskActionEntity(id, 3, id, qualityInfo?.name, qualityInfo?.planTime, 2, apply))
                    }
                }
            }
            // Returning true marks the menu click as handled.
            true
        }
        tv_submit.setOnClickListener {
            if (apply != "0") {
                toast(R.string.task_approval_wait)
            } else {
                // A completed task ("2") sends no scores and only calls updateInspectionTaskState
                // with 3.
                if (state == "2") {
                    showLoading()
                    viewModel.updateInspectionTaskState(id, 3)
                } else {
                    if (scores.isEmpty()) {
                        toast("无检查项目")
                        return@setOnClickListener
                    }
                    if (checkTime) {
                        // Takes the first ten characters of planTime as the start date and parses
                        // midnight of that day, so submission is refused any time before that
                        // moment.
                        val time = TimeHelper.parseTime("${qualityInfo?.planTime?.substring(0, 10)} 00:00:00")
                        if (System.currentTimeMillis() < time) {
                            toast("该任务不能提前完成")
                            return@setOnClickListener
                        }
                    }
                    // The first item missing the value its type needs stops submission;
                    // return@setOnClickListener leaves the whole click handler, not just this
                    // loop. Types other than 1–3 are never checked.
                    scores.forEach {
                        when (it.type) {
                            1 -> if (it.fillInWayId.isNullOrEmpty()) {
                                toast("请选择检查项结论")
                                return@setOnClickListener
                            }
                            2 -> if (it.result.isEmpty()) {
                                toast("请填写检查项结论")
                                return@setOnClickListener
                            }
                            3 -> if (it.score.isEmpty()) {
                                toast("请填写检查项分数")
                                return@setOnClickListener
                            }
                        }
                    }

                    showLoading()
                    viewModel.carryOutInspectionTask(id, Gson().toJson(scores))
                }
            }
        }
        // Hides the loading indicator either way; on a failed response it shows the message and
        // closes the screen.
        viewModel.planInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                qualityInfo = it.data
                tv_name.text = it.data?.name
                tv_date.text = it.data?.planTime
                tv_user.text = it.data?.user
                tv_project.text = it.data?.profession
                tv_type.text = it.data?.verificationType
                // Only tasks get the status label and the time and button logic; plans skip
                // straight to building rows.
                if (!isPlan) {
                    ll_status.visibility = View.VISIBLE
                    tv_status.text = when (state) {
                        "1" -> "待办"
                        "2" -> "已完成"
                        "3" -> "延期待办"
                        "4" -> "已作废"
                        "5" -> "不同意"
                        "6" -> "超时待办"
                        "7" -> "已转派"
                        else -> ""
                    }

                    // The buttons show by default; an "invoke" extra of false hides them and the
                    // cancel and delay items, leaving only forward in the menu.
                    if (state == "1" || state == "3" || state == "5" || state == "6") {
                        ll_buttons.visibility = View.VISIBLE
                        if (intent.getBooleanExtra("invoke", true)) {
                            ll_buttons.visibility = View.VISIBLE
                        } else {
                            ll_buttons.visibility = View.GONE
                            simpleToolbar.menu.forEach { menu ->
                                if (menu.itemId == R.id.action_cancel || menu.itemId == R.id.action_delay) {
                                    menu.isVisible = false
                                }
                            }
                        }
                        when(state){
                            "1", "3", "5" -> {
                                // Runs only for a 23-character planTime range, whose end date
                                // starts at index 13 and is read as 23:59:59 of that day. One hour
                                // or more left shows the formatted remaining time; from zero up to
                                // one hour shows the time-is-up text; negative shows the red
                                // overdue label. For example, 30 minutes left gives 1,800,000 ms,
                                // which is below 3,600,000, so the time-is-up text shows.
                                if(it.data?.planTime?.length == 23){
                                    val left = TimeHelper.parseTime("${it.data?.planTime?.substring(13)} 23:59:59") - System.currentTimeMillis()
                                    if (left >= 60 * 60 * 1000) {
                                        tv_remain_time.text = getString(R.string.repair_remain_time, TimeHelper.formatRemainTime(left, true))
                                    } else if (left >= 0) {
                                        tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                                    } else {
                                        tv_remain_time.text = "任务已超时"
                                        tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                                        tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_access_time_red_24dp, 0, 0, 0)
                                    }
                                }
                            }
                            "6" -> {
                                // State "6" is always shown as overdue, without computing the
                                // time.
                                tv_remain_time.text = "任务已超时"
                                tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                                tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_access_time_red_24dp, 0, 0, 0)
                            }
                            else -> {
                                tv_remain_time.visibility = View.GONE
                                simpleToolbar.menu.forEach {
                                    it.isVisible = false
                                }
                            }
                        }
                    } else {
                        // Non-pending states show the final fraction and hide every action.
                        tv_score.text = it.data?.fraction.toString()
                        ll_buttons.visibility = View.GONE
                        simpleToolbar.menu.forEach {
                            it.isVisible = false
                        }
                        tv_remain_time.visibility = View.GONE
                    }
                }

                // Adds the score entry before inflating the row so that index matches the row.
                // Result and score start empty, but fillInWayId copies the stored choice, so a
                // preselected option already passes validation.
                it.data?.vs?.forEachIndexed { index, t ->
                    scores.add(QualityScoreEntity(t.resultType, t.id, "", "", t.fillInWayId ?: ""))

                    val view = layoutInflater.inflate(R.layout.layout_check_item, null)
                    // Plans show the item text and image only.
                    if (isPlan) {
                        view.ll_result?.visibility = View.GONE
                    }
                    view.tv_project_item.text = t.name
                    view.tv_project_item_description.text = t.comment
                    GlideHelper.loadImage(t.img, view.iv_image)
                    val tvResult = view.edt_result
                    val llResults = view.rg_result
                    when (t.resultType) {
                        1 -> {
                            //选择
                            llResults?.visibility = View.VISIBLE
                            tvResult?.visibility = View.GONE
                            // Taps change the selection only in pending states; in other states
                            // the options render with their stored choice but ignore taps.
                            val invoke = state == "1" || state == "3" || state == "5" || state == "6"
                            t.fillInWay.forEach {
                                val item = layoutInflater.inflate(R.layout.item_check_item, null) as TextView
                                item.text = it.name
                                item.setCompoundDrawablesRelativeWithIntrinsicBounds(if (it.id == t.fillInWayId) R.mipmap.radio_selected else R.mipmap.radio, 0, 0, 0)
                                // Records the option id at this item's index, resets every radio
                                // icon in the group and then marks this one. An option whose num
                                // is "1" also opens CreateRemakeActivity, passing the item's
                                // details and the property extra.
                                item.setOnClickListener { _ ->
                                    if (invoke) {
                                        scores[index].fillInWayId = it.id
                                        for (i in 0 until llResults.childCount) {
                                            (llResults.getChildAt(i) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.radio, 0, 0, 0)
                                        }
                                        item.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.radio_selected, 0, 0, 0)
                                        if(it.num == "1"){
                                            val property = intent.getParcelableExtra<PropertyEntity>("property")
                                            startActivity<CreateRemakeActivity>("property" to property, "name" to qualityInfo?.name, "id" to qualityInfo?.id, "item" to t.name, "comment" to t.comment, "img" to t.img, "result" to it.name, "itemId" to t.id)
                                        }
                                    }
                                }
                                llResults.addView(item)
                            }
                        }
                        2 -> {
                            //填写
                            llResults?.visibility = View.GONE
                            tvResult?.visibility = View.VISIBLE
                            // Each edit is copied into the matching score entry, so the submit
                            // check sees the current text.
                            tvResult?.addTextChangedListener(object : TextWatcher{
                                override fun afterTextChanged(s: Editable?) {
                                    scores[index].result = s?.toString() ?: ""
                                }

                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                                }

                            })
                            tvResult?.inputType = InputType.TYPE_CLASS_TEXT
                            tvResult?.hint = "请填写结论"
                            // In non-pending states the field is read-only; setText runs after the
                            // watcher is attached, so the stored result is also copied into
                            // scores.
                            if (state != "1" && state != "3" && state != "5" && state != "6") {
                                llResults?.visibility = View.GONE
                                tvResult?.isEnabled = false
                                tvResult.setText(t.result)
                            }
                        }
                        3 -> {
                            //填写分数
                            llResults?.visibility = View.GONE
                            tvResult?.visibility = View.VISIBLE
                            // Same mirroring as the text case, but into the score field.
                            tvResult?.addTextChangedListener(object : TextWatcher{
                                override fun afterTextChanged(s: Editable?) {
                                    scores[index].score = s?.toString() ?: ""
                                }

                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                                }

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                                }

                            })
                            // Restricts the keyboard to digits for score entry.
                            tvResult?.inputType = InputType.TYPE_CLASS_NUMBER
                            tvResult?.hint = "请填写分数"
                            if (state != "1" && state != "3" && state != "5" && state != "6") {
                                llResults?.visibility = View.GONE
                                tvResult?.isEnabled = false
                                // The watcher is already attached, so the stored score also
                                // reaches scores.
                                tvResult.setText(t.score)
                            }
                        }
                    }
                    ll_check_container.addView(view)
                }
                // State "7" clears the score label, overriding the fraction set above.
                if(state == "7"){
                    tv_score.setText(R.string.empty_string)
                }
            } else {
                toast(it.msg ?: "")
                finish()
            }
        })
        // On success, notifies listeners of the change and closes; on failure, the screen stays
        // open with the message so the user can retry.
        viewModel.carryOutModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_quality_task_change"))
                finish()
            } else {
                toast(it.msg ?: "")
            }
        })
        viewModel.updateInspectionTaskStatModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_quality_task_change"))
                finish()
            } else {
                toast(it.msg ?: "")
            }
        })
        // checkTime becomes true only when an entry coded "qualityCheck" has access 2; a missing
        // entry or null data turns the check off. A failed response leaves the previous value.
        viewModel.commonModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                checkTime = it.data?.filter { commonEntity -> commonEntity.code == "qualityCheck" }?.firstOrNull()?.access == 2
            }
        })
        // The loading indicator is dismissed by the planInfoModel observer. Only tasks query
        // queryOtherSite, which feeds checkTime.
        showLoading()
        if (isPlan) {
            simpleToolbar.setText("检查计划")
            simpleToolbar.menu.forEach {
                it.isVisible = false
            }
            viewModel.queryInspectionPlanInfo(id)
        } else {
            simpleToolbar.setText("任务详情")
            viewModel.queryInspectionTaskInfo(id)
            viewModel.queryOtherSite()
        }
    }

    /**
     * A TaskActionActivity that returns RESULT_OK means the task changed, so this screen
     * broadcasts the change and closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestActionCode == requestCode && resultCode == Activity.RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_quality_task_change"))
            finish()
        }
    }
}
