/*
 * Lets the user file a transfer, extension or void request for one task, passed in under the
 * "data" extra, with the task's state choosing which of the three forms is shown. onCreate fills
 * the task labels and shows the rows for that state. It then builds the receiver picker and two
 * date pickers, wires the submit button and observes two view-model results before requesting the
 * employee list. Submit checks the form, sends a parameter map through saveTaskReview, and closes
 * the screen once taskApplyModel reports success.
 */
package com.sysarel.ztemployee.ui.patrol

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.entity.UserEntity
import com.sysarel.ztemployee.ui.viewmodel.TaskForwardViewModel

import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_task_action.*

import org.jaaksi.pickerview.dialog.DefaultPickerDialog

class TaskActionActivity : BaseActivity() {
    private var startTimePicker: DefaultPickerDialog? = null
    private var timePicker: DefaultPickerDialog? = null
    /**
     * Read lazily and may be null, so every use goes through a safe call and falls back to empty
     * text or 0.
     */
    private val task by lazy { intent.getParcelableExtra<TaskActionEntity>("data") }
    private val viewModel by lazy {
        ViewModelProviders.of(this)
            .get(TaskForwardViewModel::class.java)
    }
    /**
     * Backs the receiver picker; the index the picker returns is used directly into this list,
     * which works because setPicker receives the names in this same order.
     */
    private val employees = arrayListOf<UserEntity>()
    var picker: OptionsPickerView<String>? = null
    /**
     * Empty means no receiver has been chosen yet; submit refuses a transfer (state 1) while it is
     * still empty.
     */
    private var nowUserId = ""

    override fun getLayoutResId() = R.layout.activity_task_action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // Type codes 1 to 8 each get a fixed label; any other code, or a null task, leaves the
        // label blank.
        tv_type.text = when (task?.type) {
            1 -> {
                "巡逻任务"
            }
            2 -> {
                "报修任务"
            }
            3 -> {
                "品质检查"
            }
            4 -> {
                "品质整改"
            }
            5 -> {
                "金额调整"
            }
            6 -> {
                "公告"
            }
            7 -> {
                "活动"
            }
            8 -> {
                "用户投诉"
            }
            else -> ""
        }
        tv_code.text = task?.code
        tv_name.text = task?.name
        tv_time.text = task?.time
        if ((task?.type ?: 0) == 4) {
            ll_name.visibility = View.GONE
        }

        // Only states 1, 2 and 3 change the form; any other state keeps the default toolbar and
        // shows neither the receiver row nor a time row.
        when (task?.state) {
            1 -> {
                simpleToolbar.setText("任务转派")
                edt_content.hint = "这里是转派申请说明内容"
                ll_receiver.visibility = View.VISIBLE
            }
            2 -> {
                simpleToolbar.setText("任务延期")
                edt_content.hint = "这里是延期申请说明内容"
                if (task?.type == 1) {
                    ll_patrol_apply_time.visibility = View.VISIBLE
                    // The pickers are only created further down in onCreate, but this runs on a
                    // later click, so they exist by then.
                    ll_patrol_apply_time_content.setOnClickListener {
                        startTimePicker?.show()
                    }
                } else {
                    ll_apply_time.visibility = View.VISIBLE
                    ll_apply_time_content.setOnClickListener {
                        timePicker?.show()
                    }
                }
            }
            3 -> {
                simpleToolbar.setText("任务作废")
                edt_content.hint = "这里是作废申请说明内容"
            }
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only shows the current length against 1000; nothing here stops longer input.
                tv_count.text = "${s?.length ?: 0}/1000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // options1 is the selected row index, so each pick maps back to one employee and stores
        // both its id and its name.
        picker = PickerHelper.buildVisitTimePicker(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                nowUserId = employees[options1].id
                tv_receiver.text = employees[options1].name
            },
            {
                it.findViewById<TextView>(com.sysarel.zhongtian.R.id.tv_title).text = "选择接收人"
                it.findViewById<View>(R.id.tv_confirm)
                    .setOnClickListener {
                        // returnData fires the select listener above, which is what sets nowUserId
                        // and the receiver label; with no employees listed there is nothing to pick.
                        if (employees.isNotEmpty()) picker?.returnData()
                        picker?.dismiss()
                    }
            })
        val startCalendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()
        startCalendar.time = Date()
        // Month is zero-based, so this is January 1st; it is the upper bound of both time pickers.
        endCalendar.set(2050, 0, 1)
        if (task?.type == 1) {
            // The task time ends with "date time"; start the picker from there
            val length = task?.time?.length ?: 0
            // Takes the last 19 characters as 10 date characters, a skipped separator, then 8 time
            // characters. For a 30-character time, that is indexes 11 to 20 and 22 to 29, joined
            // with a space. The time must hold at least 19 characters or subSequence throws.
            startCalendar.time = Date(TimeHelper.parseTimeStamp("${task?.time?.subSequence(
                length - 19,
                length - 9)} ${task?.time?.subSequence(
                length - 8,
                length)}"))
        } else {
            // Uses the first 10 characters as a date at midnight; if that is still in the future
            // the picker opens there, otherwise it opens at the current time.
            if (TimeHelper.parseTime("${task?.time?.substring(0, 10)} 00:00:00") > System.currentTimeMillis()) {
                startCalendar.time =
                    Date(TimeHelper.parseTime("${task?.time?.substring(0, 10)} 00:00:00"))
            } else {
                startCalendar.time = Date()
            }
        }

        // Both pickers share the same bounds; this one fills tv_apply_time for non-patrol
        // extensions, while the one below fills tv_end_time for type 1.
        timePicker = PickerHelper.buildTimePicker(this,
            startCalendar.timeInMillis,
            endCalendar.timeInMillis,
            { _, date ->
                tv_apply_time.text = TimeHelper.formatVisitTime(date.time)
            },
            true)
        timePicker?.titleView?.text = "选择延期时间"

        startTimePicker = PickerHelper.buildTimePicker(this,
            startCalendar.timeInMillis,
            endCalendar.timeInMillis,
            { _, date ->
                tv_end_time.text = TimeHelper.formatVisitTime(date.time)
            },
            true)
        startTimePicker?.titleView?.text = "选择延期时间"

        tv_receiver.setOnClickListener {
            picker?.show()
        }
        tv_submit.setOnClickListener {
            // An apply value of "1" means a request is already awaiting approval, so the form is
            // not sent again.
            if ("1" == task?.apply) {
                Toast.makeText(this,
                    R.string.task_approval_wait,
                    Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // Extensions need the time field that belongs to the task type; transfers and voids
            // skip this check.
            if (task?.state == 2) {
                if (task?.type == 1) {
                    if (tv_end_time.text.isNullOrEmpty()) {
                        Toast.makeText(this,
                            "请选择结束时间",
                            Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }
                } else {
                    if (tv_apply_time.text.isNullOrEmpty()) {
                        Toast.makeText(this,
                            "请选择延期时间",
                            Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }
                }
            }
            // The message follows the state; for any other state the toast text is empty.
            if (edt_content.text.isNullOrEmpty()) {
                Toast.makeText(this,
                    when (task?.state) {
                        1 -> {
                            "请填写转派申请说明"
                        }
                        2 -> {
                            "请填写延期申请说明"
                        }
                        3 -> {
                            "请填写作废申请说明"
                        }
                        else -> ""
                    },
                    Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // Transfers need a receiver picked through the picker's confirm button.
            if (task?.state == 1 && nowUserId.isEmpty()) {
                Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // Paired with dismissLoading in the taskApplyModel observer, which runs for both
            // success and failure.
            showLoading()
            val param = HashMap<String, String>()
            param["applyDirections"] = edt_content.text.toString()
            if (task?.state == 1) {
                param["nowUserId"] = nowUserId
            }
            // The state doubles as the request category; a null task sends the text "null".
            param["category"] = "${task?.state}"
            if (task?.type == 1) {
                if (task?.state == 2) {
                    // Built as today's date, then characters 11 to 18 of the task time (the eight
                    // characters after the 10-character date and its separator), then " - " and
                    // the chosen end time.
                    param["extensionTime1"] =
                        "${TimeHelper.formatBirthday(Date())} ${task?.time?.subSequence(
                            11,
                            19)} - ${tv_end_time.text}"
                }
            } else {
                if (task?.state == 2) {
                    param["extensionTime"] = "${tv_apply_time.text}"
                }
            }
            // taskIds carries a single id here; a null task sends an empty string.
            param["taskIds"] = task?.id ?: ""
            param["type"] = "${task?.type}"
            viewModel.saveTaskReview(param)

        }
        // On success the result is set to RESULT_OK before finishing so the caller can react. On
        // failure the server message is shown and the form stays filled for another try.
        viewModel.taskApplyModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                setResult(Activity.RESULT_OK)
                Toast.makeText(this,
                    "申请提交成功",
                    Toast.LENGTH_SHORT)
                    .show()
                finish()
            } else {
                Toast.makeText(this,
                    it.msg ?: "",
                    Toast.LENGTH_SHORT)
                    .show()
            }
        })
        // Only a successful response replaces the list; a failed one leaves the picker with
        // whatever it held, which is nothing on first load.
        viewModel.employeeModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                employees.clear()
                employees.addAll(it.data ?: emptyList())
                picker?.setPicker(employees.map {
                    it.name
                })
            }
        })
        // Runs last, after both observers are registered, and selects employees by the task's id
        // and type.
        viewModel.queryAllUser(task?.id ?: "", "${task?.type}")
    }
}
