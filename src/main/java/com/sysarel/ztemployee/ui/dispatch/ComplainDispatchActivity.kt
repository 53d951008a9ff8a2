/*
 * Shows one complaint's details and, when launched with state 2, lets the user choose a rectifier
 * and a planned handling time and submit the assignment. onCreate reads the complaint id, type and
 * state from the intent, builds the time picker, requests the complaint through the view model and
 * observes two LiveData results: the detail result fills the text views, and the dispatch result
 * closes the screen on success. The chosen person comes back through onActivityResult, which
 * stores the id in receiver; onDispatchClick then checks receiver and the time text before sending
 * the request.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.Complain
import com.sysarel.ztemployee.ui.viewmodel.DispatchViewModel
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity

import kotlinx.android.synthetic.main.activity_complain_dispatch.*

import org.jetbrains.anko.startActivityForResult

class ComplainDispatchActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_complain_dispatch

    /**
     * Defaults to 0 when the extra is absent; 2 makes the form editable, 3 also shows the stored
     * receiver and planned time, and any other value leaves both fields read-only and blank.
     */
    private val state by lazy {
        intent.getIntExtra("state", 0)
    }
    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }
    private val type by lazy {
        intent.getStringExtra("type") ?: ""
    }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(DispatchViewModel::class.java)
    }
    /**
     * Id of the chosen person, written only by onActivityResult; while it is empty the submit
     * click stops at a toast.
     */
    private var receiver = ""

    private var complainInfo: Complain? = null
    private val times by lazy { TimeHelper.createHandleTime() }
    protected var timePicker: TimePickerView? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title_layout.setNavigationOnClickListener {
            finish()
        }
        // The select listener writes the picked date plus ":00" into tv_time, and that text is
        // what gets submitted as planTime; the custom confirm button must call returnData before
        // dismiss for the listener to run.
        timePicker = PickerHelper.buildTimePicker4(this, OnTimeSelectListener { date, v ->
            tv_time.text = "${TimeHelper.formatInviteTime2(date)}:00"
        }, { v ->
            v.findViewById<TextView>(io.rong.imkit.R.id.tv_title).text = "计划处理时间"
            v.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        })
        // Any state other than 2 hides the submit button, relabels the receiver row, disables both
        // pickers and strips their drawables so they look read-only.
        tv_ok.visibility = if (state == 2) {
            View.VISIBLE
        } else {
            tv_receiver_title.text = "整改人"
            tv_receiver.isEnabled = false
            tv_time.isEnabled = false
            tv_receiver.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            View.GONE
        }
        viewModel.complainInfoModel.observe(this, Observer {
            dismissLoading()
            // On success the five fields are joined with newlines; a null field is formatted by %s
            // as the text "null".
            if (it.status == Constants.RESPONSE_OK) {
                complainInfo = it.data
                tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                    complainInfo?.complaintUser,
                    complainInfo?.housesInfo,
                    complainInfo?.complaintPhone,
                    complainInfo?.insertTime,
                    complainInfo?.insertUser
                )
                tv_complain.text = complainInfo?.content
                if (state == 3) {
                    tv_receiver.text = complainInfo?.receiverUser
                    tv_time.text = complainInfo?.plamTime
                }
            } else {
                // A failed load shows the message, broadcasts the change action and finishes, so
                // the screen never stays open without data.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_task_dispatch_change"))
                finish()
            }
        })
        // The loading indicator is dismissed by the first observer when the detail result arrives.
        showLoading()
        viewModel.queryComplaintInfo(id, type)
        // A successful dispatch tells the list to refresh and closes the screen; a refusal shows its
        // message.
        viewModel.dispatchModel.observe(this, Observer {
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("action_task_dispatch_change"))
            Toast.makeText(this, "分配成功", Toast.LENGTH_SHORT).show()
            finish()
        })
    }

    /**
     * Routes clicks by view id: the receiver row opens the search screen with request code 1, the
     * time row opens the picker, and the submit button validates and sends.
     */
    fun onDispatchClick(v: View) {
        when (v.id) {
            R.id.tv_receiver -> {
                startActivityForResult<ReceiverWithSearchActivity>(1)
            }
            com.sysarel.zhongtian.R.id.tv_time -> {
                timePicker?.show()
            }
            R.id.tv_ok -> {
                //分配
                val planTime = tv_time.text.toString()
                // Receiver is checked before time, so only one toast appears per click.
                when {
                    receiver.isEmpty() -> {
                        Toast.makeText(this, "请选择整改人", Toast.LENGTH_SHORT).show()
                    }
                    planTime.isEmpty() -> {
                        Toast.makeText(this, "请选择处理时间", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // The type sent here is always "3", not the type read from the intent.
                        viewModel.distribution(
                            hashMapOf(
                                "id" to id,
                                "type" to "3",
                                "userId" to receiver,
                                "planTime" to planTime
                            )
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous receiver in place; a result without an id extra
        // resets it to empty, which blocks submission.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                receiver = data.getStringExtra("id") ?: ""
                tv_receiver.text = data.getStringExtra("name")
            }
        }
    }
}
