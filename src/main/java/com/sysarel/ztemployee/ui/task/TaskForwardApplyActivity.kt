/*
 * Shows a task-transfer request form for the task entries passed in the launching intent, lets the
 * user pick a receiver, and submits the request through TaskForwardViewModel. At the end of
 * onCreate, queryAllUser loads candidate employees. The employeeModel observer fills both the
 * employees list and the picker, and a pick sets nowUserId. Submit checks the form, disables
 * itself and calls saveTaskReview. The taskApplyModel observer then turns the button back on, and
 * on success it broadcasts the change and closes the screen.
 */
package com.sysarel.ztemployee.ui.task

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskForwardApplyAdapter
import com.sysarel.ztemployee.adapter.TaskForwardApprovalAdapter
import com.sysarel.ztemployee.entity.TaskForwardEntity
import com.sysarel.ztemployee.entity.UserEntity
import com.sysarel.ztemployee.ui.viewmodel.TaskForwardViewModel

class TaskForwardApplyActivity : BaseActivity() {

    /**
     * Built in onCreate and null before then; the confirm-button handler reaches it through this
     * field.
     */
    private var picker: OptionsPickerView<String>? = null

    private val applyAdapter by lazy {
        TaskForwardApplyAdapter()
    }

    private val approvalAdapter by lazy {
        TaskForwardApprovalAdapter()
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskForwardViewModel::class.java)
    }

    /**
     * The picker's first-column index is used directly as an index here, so this list must keep
     * the order of the names given to setPicker.
     */
    private val employees: MutableList<UserEntity> = ArrayList()
    /**
     * Id of the chosen receiver, sent as nowUserId; while it is empty, submit is refused.
     */
    private var nowUserId = ""
    /**
     * Copied from the first passed entry; the value "1" makes submit show the wait message and
     * send nothing.
     */
    private var apply: String = ""

    private val isFilter by lazy {
        // Defaults to true when the extra is absent.
        intent.getBooleanExtra("isFilter", true)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_forward_apply
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rv_task).apply {
            adapter = applyAdapter
            layoutManager = LinearLayoutManager(this@TaskForwardApplyActivity)
        }

        findViewById<RecyclerView>(R.id.rv_approval).apply {
            adapter = approvalAdapter
            layoutManager = LinearLayoutManager(this@TaskForwardApplyActivity)
        }

        findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length over 200, for example "15/200" after
                // fifteen characters, and "0/200" when the text is null.
                findViewById<TextView>(R.id.tv_count).text = "${s?.length ?: 0}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Only the first-column index i1 is used; it picks the employee whose id and name fill the
        // form.
        picker = PickerHelper.buildVisitTimePicker(this, OnOptionsSelectListener { i1, i2, i3, view ->
            nowUserId = employees[i1].id
            findViewById<TextView>(R.id.tv_receiver).text = employees[i1].name
        }) { selectView ->
            selectView.findViewById<TextView>(io.rong.imkit.R.id.tv_title).text = "选择接收人"
            // The custom confirm button must call returnData so the select listener runs before
            // the dialog closes; with no employees listed there is nothing to pick.
            selectView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                if (employees.isNotEmpty()) picker?.returnData()
                picker?.dismiss()
            }
        }

        val data = intent.getParcelableArrayListExtra<TaskForwardEntity>("data")
        applyAdapter.setNewData(data)
        // Each entry overwrites the same fields, so after the loop the form holds the last entry's
        // comment, user and receiver id.
        data?.forEach {
            findViewById<EditText>(R.id.edt_content).setText(it?.comment)
            findViewById<TextView>(R.id.tv_receiver).text = it?.user
            nowUserId = it?.nowUserId ?: ""
        }

        findViewById<TextView>(R.id.tv_receiver).setOnClickListener {
            picker?.show()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The checks run in order, pending approval, then empty explanation, then missing
            // receiver, and the first failure shows its toast and stops the click.
            if (apply == "1") {
                Toast.makeText(this@TaskForwardApplyActivity, R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edt_content).text.isNullOrEmpty()) {
                Toast.makeText(this@TaskForwardApplyActivity, "请输入任务转派申请说明", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (nowUserId.isEmpty()) {
                Toast.makeText(this@TaskForwardApplyActivity, "请选择任务接收人", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Stays disabled until the taskApplyModel observer runs, which blocks repeated
            // submissions while a request is in flight.
            it.isEnabled = false

            showLoading()
            val param = HashMap<String, String>()
            param["applyDirections"] = findViewById<EditText>(R.id.edt_content).text.toString()
            param["category"] = "1"
            param["nowUserId"] = nowUserId

            val taskIds = StringBuilder()
            val types = StringBuilder()
            // Builds comma-joined lists in entry order; entries with ids 7 and 9 give "7,9,"
            // before the trailing comma is removed.
            data?.forEach { f ->
                taskIds.append(f.id).append(",")
                types.append(f.type).append(",")
            }

            // With no entries, the taskIds and types keys are left out of the request entirely.
            if (taskIds.isNotEmpty()) {
                param["taskIds"] = taskIds.deleteCharAt(taskIds.length - 1).toString()
                param["types"] = types.deleteCharAt(types.length - 1).toString()
            }
            viewModel.saveTaskReview(
                param
            )
        }

        // On any result the loading state and the button are reset first; only a RESPONSE_OK
        // status leads to the broadcast and finish.
        viewModel.taskApplyModel.observe(this@TaskForwardApplyActivity, Observer {
            dismissLoading()
            findViewById<TextView>(R.id.tv_submit).isEnabled = true
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(this@TaskForwardApplyActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@TaskForwardApplyActivity, "任务转派已提交申请", Toast.LENGTH_SHORT).show()
                // Passes on this screen's isAll extra, defaulting to false, so listeners of
                // action_task_forward_change receive the same flag.
                LocalBroadcastManager.getInstance(this@TaskForwardApplyActivity).sendBroadcast(Intent("action_task_forward_change").putExtra("isAll", intent.getBooleanExtra("isAll", false)))
                finish()
            }
        })

        viewModel.employeeModel.observe(this@TaskForwardApplyActivity, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                employees.clear()
                // A successful response with null data leaves the list empty, and the confirm
                // button then only dismisses the picker.
                employees.addAll(it.data ?: emptyList())
                picker?.setPicker(employees.map { it.name })
            }
        })

        val ids = StringBuilder()
        val typeIds = StringBuilder()
        apply = data?.firstOrNull()?.apply ?: ""
        // Only the first entry's id and type are sent; the appended comma is removed again below,
        // so each argument carries that one value.
        ids.append(data?.firstOrNull()?.id).append(",")
        typeIds.append(data?.firstOrNull()?.type).append(",")
        viewModel.queryAllUser(ids.deleteCharAt(ids.length - 1).toString(), typeIds.deleteCharAt(typeIds.length - 1).toString())
    }
}
