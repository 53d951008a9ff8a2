/*
 * Files a rectification order for a quality-inspection item. It shows the item details passed in
 * the launching Intent. The user picks a receiver from ManagerReceiverActivity and a planned time
 * from a time picker, then submits through QualityRemakeViewModel. One LiveData stream fills the
 * order number once queryOrderCode runs, and another reports the submission result. Submission is
 * refused until a receiver has come back with RESULT_OK and a time has been chosen.
 */
package com.sysarel.ztemployee.ui.quality

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.viewmodel.QualityRemakeViewModel
import kotlinx.android.synthetic.main.activity_create_remake.*
import org.jaaksi.pickerview.dialog.DefaultPickerDialog
import org.jaaksi.pickerview.picker.TimePicker
import org.jetbrains.anko.startActivityForResult

class CreateRemakeActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(QualityRemakeViewModel::class.java)
    }
    /**
     * Nullable: its id is sent both to the receiver picker and with the submission, and the
     * submission falls back to an empty string when it is missing.
     */
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    private val name by lazy {
        intent.getStringExtra("name")
    }
    /**
     * Together with itemId, this value is passed unchanged to addQualityRectification.
     */
    private val id by lazy { intent.getStringExtra("id") }
    private val item by lazy { intent.getStringExtra("item") }
    private val itemId by lazy { intent.getStringExtra("itemId") }
    private val comment by lazy { intent.getStringExtra("comment") }
    private val result by lazy { intent.getStringExtra("result") }
    private val img by lazy { intent.getStringExtra("img") }
    /**
     * An empty value means no receiver is chosen yet, and the submit handler checks this first.
     */
    private var receiverId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        // The picker allows times from now up to a fixed 2050 end. A selection writes the
        // formatted date into tv_remake_time, which is the only source the submit handler reads.
        timePicker = PickerHelper.buildTimePicker(this,
            System.currentTimeMillis(),
            TimeHelper.parseTime("2050-12-30"),
                TimePicker.OnTimeSelectListener { _, date ->
                    tv_remake_time.text = TimeHelper.formatInviteTime2(date)
                }, true)

        timePicker?.titleView?.text = "选择计划整改时间"

        // A refusal shows the server's message and keeps the form; success shows a toast and
        // closes.
        viewModel.qualityInfoModel.observe(this, Observer<HttpResult<String>> { it ->
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                // A null message still shows a toast, with empty text.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            val toast = Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT)
            toast.show()
            finish()
        })

        tv_name.text = name
        tv_item.text = item
        tv_project_item_description.text = comment
        GlideHelper.loadImage(img, iv_image)
        tv_commit_time.text = TimeHelper.formatDBCreateTime()
        tv_result.text = result

        tv_remake_receiver.setOnClickListener {
            // The request code 1 is not checked in onActivityResult, so any OK result there sets
            // the receiver.
            this.startActivityForResult<ManagerReceiverActivity>(1,
                "propertyId" to property?.id)
        }
        tv_remake_time.setOnClickListener {
            timePicker?.show()
        }
        tv_submit.setOnClickListener {
            val time = tv_remake_time.text.toString()
            // Checks run in order, so only the first missing field is reported.
            when {
                receiverId.isEmpty() -> {
                    val toast = Toast.makeText(this, "请选择整改人", Toast.LENGTH_SHORT)
                    toast.show()
                }
                time.isEmpty() -> {
                    val toast = Toast.makeText(this, "请选择计划整改时间", Toast.LENGTH_SHORT)
                    toast.show()
                }
                else -> {
                    showLoading()
                    // Appends seconds to the displayed text, so text ending in 14:30 is sent
                    // ending in 14:30:00.
                    viewModel.addQualityRectification(id, "$time:00", property?.id ?: "", receiverId,itemId)
                }
            }
        }

        viewModel.qualityCodeModel.observe(this, Observer<HttpResult<String>> {
            // The data is written as it is; if it is null the view shows no number.
            tv_remake_num.text = it.data
        })

        viewModel.queryOrderCode()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one with no data, keeps the previously chosen receiver.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                tv_remake_receiver.text = data.getStringExtra("name")
                // A missing id becomes empty, so a later submit is refused again.
                receiverId = data.getStringExtra("receiverId") ?: ""
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_remake
    }

    /**
     * Assigned in onCreate, and every use goes through safe calls.
     */
    protected var timePicker: DefaultPickerDialog? = null

}
