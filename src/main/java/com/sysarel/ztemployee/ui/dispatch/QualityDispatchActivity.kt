/*
 * Shows a quality rectification task loaded by id and, when state is 2, lets the user choose an
 * assignee and a planned time and submit the assignment. onCreate builds the time picker from
 * TimeHelper entries, sets the form to editable or read-only by state, then observes two LiveData
 * streams of DispatchViewModel: qualityInfoModel fills the form and inflates one row per
 * verification standard, and dispatchModel reports the submit result. The assignee id arrives
 * through onActivityResult into receiver, and the picked timestamp goes into handleTime;
 * onDispatchClick checks both before calling distribution. A failed load and a successful submit
 * both broadcast "action_task_dispatch_change" and close the screen.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.ui.viewmodel.DispatchViewModel
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.jetbrains.anko.startActivityForResult

class QualityDispatchActivity : BaseActivity() {

    /**
     * Defaults to 0 when the extra is absent; only 2 makes the form editable, and 3 also shows the
     * stored executive and plan time.
     */
    private val state: Int by lazy {
        intent.getIntExtra("state", 0)
    }
    private val id: String by lazy {
        intent.getStringExtra("id") ?: ""
    }
    private val name: String by lazy {
        intent.getStringExtra("name") ?: ""
    }

    private val viewModel: DispatchViewModel by lazy {
        ViewModelProviders.of(this).get(DispatchViewModel::class.java)
    }

    /**
     * Id of the chosen assignee, set only in onActivityResult; while empty, submitting is refused.
     */
    private var receiver = ""

    private var quality: QualityEntity? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_quality_dispatch
    }

    private val times: List<String> by lazy {
        TimeHelper.createHandleTime()
    }
    /**
     * Formatted timestamp of the picked entry; it stays empty until the user picks, and then the
     * tv_time text is submitted instead.
     */
    protected var handleTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.title_layout).setNavigationOnClickListener {
            finish()
        }
        // On selection, an entry such as "X|42" sets handleTime to TimeHelper.formatVisitTime(42)
        // and shows "X" in tv_time.
        timePicker = PickerHelper.buildVisitTimePicker(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                // Each entry is "label|timestamp"
                val parts = times[options1].split("|")
                handleTime = TimeHelper.formatVisitTime(parts[1].toLong())
                onTimePicked(parts.first())
            }) {
            it.findViewById<TextView>(R.id.tv_title).text = "计划整改时间"
            // The custom confirm button calls returnData, which fires the select listener above,
            // and then dismiss.
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }
        // Only labels are shown, in the same order as times, so the selected index maps straight
        // back to its timestamp.
        timePicker?.setPicker(times.map { it.split("|").first() })
        // For any state other than 2, the receiver and time fields are disabled, their drawables
        // are removed and the submit button is hidden.
        val visibility = if (state == 2) {
            View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_receiver_title).text = "整改人"
            findViewById<TextView>(R.id.tv_receiver).isEnabled = false
            findViewById<TextView>(R.id.tv_time).isEnabled = false
            findViewById<TextView>(R.id.tv_receiver).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            findViewById<TextView>(R.id.tv_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            View.GONE
        }
        findViewById<TextView>(R.id.tv_ok).visibility = visibility
        viewModel.qualityInfoModel.observe(this, Observer {
            // Loading is dismissed on every response, success or failure.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                quality = it.data
                findViewById<TextView>(R.id.tv_time).text = quality?.planTime
                findViewById<TextView>(R.id.tv_name).text = name
                // One row is appended to ll_item per standard, in list order; a second emission
                // would append rows again without clearing the old ones.
                quality?.verificationStandard?.forEach {
                    val view = layoutInflater.inflate(R.layout.layout_check_item, null)
                    val ll_result = view.findViewById<LinearLayout>(R.id.ll_result)
                    ll_result.visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_project_item).text = it.name
                    view.findViewById<TextView>(R.id.tv_project_item_description).text = it.comment
                    view.findViewById<TextView>(R.id.tv_name_title).text = "整改项"
                    view.findViewById<TextView>(R.id.tv_describe_title).text = "整改项说明"
                    it.img.apply {
                        GlideHelper.loadImage(
                            this,
                            view.findViewById<ImageView>(R.id.iv_image)
                        )
                    }
                    findViewById<LinearLayout>(R.id.ll_item).addView(view)
                }
                // For state 3, the row loop is followed by the stored executive and plan time.
                if (state == 3) {
                    findViewById<TextView>(R.id.tv_receiver).text = quality?.executive
                    findViewById<TextView>(R.id.tv_time).text = quality?.planTime
                }
            } else {
                // A failed load still broadcasts the change action before finishing, so listeners
                // refresh even though nothing was assigned.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_task_dispatch_change"))
                finish()
            }
        })
        // The loading indicator must be shown before the query, because the qualityInfoModel
        // observer dismisses it.
        showLoading()
        viewModel.queryQualityRectificationInfo(id)
        // A success refreshes the list and closes the screen; a refusal shows its message.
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

    protected var timePicker: OptionsPickerView<String>? = null
    fun onDispatchClick(v: View) {
        when (v.id) {
            R.id.tv_ok -> {
                val time = findViewById<TextView>(R.id.tv_time).text.toString()
                // The assignee is checked first, then the time; tv_time may already hold the
                // loaded planTime, which passes the check.
                if (receiver.isEmpty()) {
                    Toast.makeText(this, "请选择整改人", Toast.LENGTH_SHORT).show()
                } else if (time.isEmpty()) {
                    Toast.makeText(this, "请选择整改时间", Toast.LENGTH_SHORT).show()
                } else {
                    // The type is always "2", and planTime falls back to the displayed text when
                    // no picker choice was made.
                    viewModel.distribution(
                        hashMapOf(
                            "id" to id,
                            "type" to "2",
                            "userId" to receiver,
                            "planTime" to if (handleTime.isEmpty()) time else handleTime
                        )
                    )
                }
            }
            R.id.tv_receiver -> {
                // Request code 1 is sent, but onActivityResult ignores the request code.
                startActivityForResult<ReceiverWithSearchActivity>(1)
            }
            R.id.tv_time -> {
                timePicker?.show()
            }
        }
    }

    private fun onTimePicked(handleTime: String) {
        findViewById<TextView>(R.id.tv_time).text = handleTime
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result with data replaces receiver; a missing "id" extra resets it to empty,
        // which blocks submit again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            receiver = data.getStringExtra("id") ?: ""
            findViewById<TextView>(R.id.tv_receiver).text = data.getStringExtra("name")
        }
    }
}
