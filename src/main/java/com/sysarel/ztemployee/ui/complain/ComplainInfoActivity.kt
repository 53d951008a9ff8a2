/*
 * Shows one complaint's details, loaded by the id and type from the launching intent. The assigned
 * employee can submit a rectification with text and images while the complaint is in state 2, or
 * record a return-visit result. onCreate sets up the toolbar menu, the two lists and the ViewModel
 * observers, then calls queryComplaintInfo. The detail observer stores the result in complain,
 * which the menu and submit handlers read later, and shows or hides sections and menu items by
 * state. Successful handling, review and task-action results each send a local
 * "action_complain_change" broadcast and close the screen. Picked images are uploaded and added to
 * the image list only after the upload succeeds.
 */
package com.sysarel.ztemployee.ui.complain

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ComplainProgressAdapter
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.Complain
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.viewmodel.ComplainViewModel

import kotlinx.android.synthetic.main.activity_complain_info.*

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.toast

class ComplainInfoActivity : BaseActivity() {
    /**
     * Null until complainInfoModel delivers a successful response. Because null is not 0, the menu
     * and submit handlers show only the approval-wait toast until then.
     */
    private var complain: Complain? = null
    private val viewModel: ComplainViewModel by lazy {
        ViewModelProviders.of(this).get(ComplainViewModel::class.java)
    }
    /**
     * Read once on first use, with an empty string when the extra is missing. Passed with type to
     * queryComplaintInfo.
     */
    private val id: String by lazy {
        intent.getStringExtra("id").orEmpty()
    }
    private val type: String by lazy {
        intent.getStringExtra("type").orEmpty()
    }
    /**
     * Forwarded unchanged into every TaskActionEntity built by the menu.
     */
    private val code: String by lazy {
        intent.getStringExtra("code").orEmpty()
    }
    /**
     * Shared by all three toolbar actions so that onActivityResult can tell task-action results
     * from image-picker results.
     */
    private val requestTaskActionCode = 1
    /**
     * Defaults to "0" when the extra is absent. Passed as a string to TaskActionActivity. The
     * actions are gated separately by complain.apply.
     */
    private val apply: String by lazy {
        intent.getStringExtra("apply") ?: "0"
    }

    private val repairImageAdapter: RepairImageAdapter by lazy {
        RepairImageAdapter()
    }
    private val progressAdapter: ComplainProgressAdapter by lazy {
        ComplainProgressAdapter()
    }

    override fun getLayoutResId(): Int = R.layout.activity_complain_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        simpleToolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_more_horiz_black_24dp)
        // Every menu item starts hidden so nothing can be tapped before the detail arrives. The
        // state-2 branch later decides which items to show.
        simpleToolbar.menu.let {
            for (index in 0 until it.size()) {
                it.getItem(index).isVisible = false
            }
        }
        // Task actions: 3 = cancel, 2 = delay, 1 = forward
        simpleToolbar.setOnMenuItemClickListener { item ->
            if (complain?.apply != 0) {
                // Reached when complain is still null or when its apply is anything other than 0.
                toast(R.string.task_approval_wait)
            } else {
                // The three branches differ only in the action code (3, 2, 1). Each result comes
                // back to onActivityResult under requestTaskActionCode.
                when (item.itemId) {
                    R.id.action_cancel -> {
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to TaskActionEntity(
                                complain?.id.orEmpty(),
                                8,
                                code,
                                "用户投诉",
                                complain?.plamTime,
                                3,
                                apply
                            )
                        )
                    }
                    R.id.action_delay -> {
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to TaskActionEntity(
                                complain?.id.orEmpty(),
                                8,
                                code,
                                "用户投诉",
                                complain?.plamTime,
                                2,
                                apply
                            )
                        )
                    }
                    R.id.action_forward -> {
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to TaskActionEntity(
                                complain?.id.orEmpty(),
                                8,
                                code,
                                "用户投诉",
                                complain?.plamTime,
                                1,
                                apply
                            )
                        )
                    }
                }
            }
            // Returning true marks the click as consumed, including clicks blocked by the approval
            // check.
            true
        }

        rv_images.adapter = repairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this)

        rv_handle.adapter = progressAdapter
        rv_handle.layoutManager = LinearLayoutManager(this)

        // Answers handleComplaint. On success the broadcast goes out before finish, so receivers
        // of "action_complain_change" are told about the change.
        viewModel.handleRltModel.observe(this, Observer {
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                toast(it.msg.orEmpty())
            } else {
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_complain_change"))
                finish()
            }
        })

        // Answers examineComplaint, with the same success and failure handling as handleRltModel.
        viewModel.reviewRltModel.observe(this, Observer {
            dismissLoading()
            if (it.status != Constants.RESPONSE_OK) {
                toast(it.msg.orEmpty())
            } else {
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_complain_change"))
                finish()
            }
        })

        // Answers upload. The entity pairs the local path saved in tempLocalImage with it.data, so
        // a failed upload adds nothing to the list.
        viewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                repairImageAdapter.addData(RepairImageEntity(tempLocalImage, it.data, ""))
            } else {
                toast(it.msg.orEmpty())
            }
        })

        // On failure the screen shows the message and closes, since none of the sections can be
        // filled without the detail.
        viewModel.complainInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                complain = it.data
                // Shadows the field with a non-null local, so the state branches below need no
                // safe calls.
                val complain = this.complain ?: return@Observer
                tv_complain.text = complain.content
                // 1 submitted, 2 to be handled, 3 awaiting return visit, 4 finished, 5 voided
                when (complain.state) {
                    1 -> {
                        tv_status.text = "已提交"
                        // tv_left holds five labels and tv_right five values in the same order,
                        // one per line, so the two views line up row by row. Only state 1 puts
                        // receiverUser in the last row; the other states use insertUser.
                        tv_left.text = "用户姓名\n用户房号\n用户电话\n投诉时间\n接收人"
                        tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                            complain.complaintUser,
                            complain.housesInfo,
                            complain.complaintPhone,
                            complain.insertTime,
                            complain.receiverUser
                        )
                    }
                    2 -> {
                        tv_status.text = "待处理"

                        tv_left.text = "用户姓名\n用户房号\n用户电话\n投诉时间\n创建人"
                        tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                            complain.complaintUser,
                            complain.housesInfo,
                            complain.complaintPhone,
                            complain.insertTime,
                            complain.insertUser
                        )

                        tv_remain_time.isVisible = true
                        // plamTime1 is read as epoch milliseconds, and a null or empty value
                        // counts as 0, which makes timeout negative and selects the overdue
                        // branch. Example: with a deadline two hours ahead, timeout is 7,200,000,
                        // at least 3,600,000, so the formatted remaining time is shown. With 30
                        // minutes left, 1,800,000 falls to the last branch.
                        val timeout = (if (complain.plamTime1.isNullOrEmpty()) 0L
                        else complain.plamTime1!!.toLong()) - System.currentTimeMillis()
                        if (timeout >= 60*60*1000) {
                            tv_remain_time.text =
                                getString(R.string.repair_remain_time, TimeHelper.formatRemainTime(timeout, true))
                        } else if (timeout <= 0) {
                            tv_remain_time.text = "任务已超时"
                            // Red text and a red clock icon mark the overdue case. The other two
                            // branches leave the view's color and icon as they are.
                            tv_remain_time.textColor = Color.parseColor("#FF0000")
                            tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_access_time_red_24dp,
                                0,
                                0,
                                0
                            )
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }

                        tv_time.text = complain.plamTime
                        tv_name.text = complain.receiverUser

                        // "invoke" defaults to true. When it is true, rectification == 1 shows the
                        // submit area, the handling inputs and every menu item; any other value
                        // hides them all. When it is false, the handling area stays hidden and
                        // only items other than cancel and delay are shown.
                        if (intent.getBooleanExtra("invoke", true)) {
                            if (complain.rectification == 1) {
                                fl_submit.isVisible = true
                                ll_handle.isVisible = true

                                simpleToolbar.menu.let {
                                    for (index in 0 until it.size()) {
                                        it.getItem(index).isVisible = true
                                    }
                                }
                            } else {
                                fl_submit.isVisible = false
                                ll_handle.isVisible = false

                                simpleToolbar.menu.let {
                                    for (index in 0 until it.size()) {
                                        it.getItem(index).isVisible = false
                                    }
                                }
                            }
                        } else {
                            fl_submit.isVisible = false
                            ll_handle.isVisible = false

                            simpleToolbar.menu.let { menu ->
                                for (index in 0 until menu.size()) {
                                    val item = menu.getItem(index)
                                    if (item.itemId == R.id.action_cancel || item.itemId == R.id.action_delay) {
                                        item.isVisible = false
                                    } else {
                                        item.isVisible = true
                                    }
                                }
                            }
                        }
                    }
                    3 -> {
                        tv_status.text = "待回访"

                        tv_left.text = "用户姓名\n用户房号\n用户电话\n投诉时间\n创建人"
                        tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                            complain.complaintUser,
                            complain.housesInfo,
                            complain.complaintPhone,
                            complain.insertTime,
                            complain.insertUser
                        )

                        tv_remain_time.isVisible = true
                        // Same countdown rule as state 2: at least one hour shows remaining time,
                        // zero or less is overdue, and anything in between shows the time-is-up
                        // text.
                        val timeout = (if (complain.plamTime1.isNullOrEmpty()) 0L
                        else complain.plamTime1!!.toLong()) - System.currentTimeMillis()
                        if (timeout >= 60*60*1000) {
                            tv_remain_time.text =
                                getString(R.string.repair_remain_time, TimeHelper.formatRemainTime(timeout, true))
                        } else if (timeout <= 0) {
                            tv_remain_time.text = "任务已超时"
                            tv_remain_time.textColor = Color.parseColor("#FF0000")
                            tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_access_time_red_24dp,
                                0,
                                0,
                                0
                            )
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }

                        // The review choices and submit button appear only when the logged-in
                        // user's id matches the complaint's visitUserId.
                        if (complain.visitUserId == getUser(this)?.id) {
                            ll_review.isVisible = true
                            fl_submit.isVisible = true
                        }

                        ll_result.isVisible = true
                        // The progress list is filled from complain.list in states 3 and 4 only.
                        progressAdapter.setNewData(complain.list)
                    }
                    4 -> {
                        tv_status.text = "已完成"
                        // States 4 and 5 switch the status text and banner to the muted color and
                        // background. The other states leave them unchanged.
                        tv_status.textColorResource = R.color.colorBlack60
                        ll_state.backgroundColorResource = R.color.bg_color

                        tv_left.text = "用户姓名\n用户房号\n用户电话\n投诉时间\n创建人"
                        tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                            complain.complaintUser,
                            complain.housesInfo,
                            complain.complaintPhone,
                            complain.insertTime,
                            complain.insertUser
                        )

                        ll_result.isVisible = true
                        progressAdapter.setNewData(complain.list)
                    }
                    // A voided complaint shows only the user details, with no countdown, result
                    // section or actions.
                    5 -> {
                        tv_status.text = "已作废"
                        tv_status.textColorResource = R.color.colorBlack60
                        ll_state.backgroundColorResource = R.color.bg_color

                        tv_left.text = "用户姓名\n用户房号\n用户电话\n投诉时间\n创建人"
                        tv_right.text = "%s\n%s\n%s\n%s\n%s".format(
                            complain.complaintUser,
                            complain.housesInfo,
                            complain.complaintPhone,
                            complain.insertTime,
                            complain.insertUser
                        )
                    }
                }
            } else {
                toast(it.msg.orEmpty())
                finish()
            }
        })
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 1000; for example, 37 characters
                // gives "37/1000". A null Editable counts as 0.
                tv_count.text = "${s?.length ?: 0}/1000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tv_pick.setOnClickListener {
            // Caps the list at 10 images; with 7 already present, the picker is opened with max 3.
            // showImagePicker defaults isSingle to true, so max matters only for multi-pick.
            if (repairImageAdapter.data.size < 10) {
                showImagePicker(10 - repairImageAdapter.data.size)
            } else {
                toast("最多上传10张")
            }
        }
        // Uses the same apply gate as the menu. State 2 submits a rectification, and every other
        // state is treated as a return-visit review.
        tv_submit.setOnClickListener {
            if (complain?.apply != 0) {
                toast(R.string.task_approval_wait)
            } else {
                if (complain?.state == 2) {
                    // The rectification text is required, but images are not. imgs is sent as
                    // whatever toString of the adapter's images produces.
                    if (edt_content.text.isNotEmpty()) {
                        showLoading()

                        viewModel.handleComplaint(
                            id = complain?.id.orEmpty(),
                            content = edt_content.text.toString(),
                            imgs = repairImageAdapter.images.toString()
                        )
                    } else {
                        toast("请填写整改情况")
                    }
                } else {
                    // -1 means no button in rg_type is checked. Otherwise rb_yes sends state 1 and
                    // any other choice sends 0.
                    if (rg_type.checkedRadioButtonId == -1) {
                        toast("请选择回访结果")
                    } else {
                        showLoading()

                        viewModel.examineComplaint(
                            id = complain?.id.orEmpty(),
                            state = if (rb_yes.isChecked) 1 else 0
                        )
                    }
                }
            }
        }
        // The indicator stays up until one of the observers above calls dismissLoading.
        showLoading()
        viewModel.queryComplaintInfo(id, type)
    }

    // 0 takes a photo, 1 picks from the gallery
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        // The dialog callback gets 0 or 1 as described above; any other value does nothing.
        ImagePickerDialog.newInstance().apply {
            setCallback {
                when (it) {
                    0 -> PictureSelectorHelper.takePicture(this@ComplainInfoActivity)
                    1 -> if (isSingle) {
                        PictureSelectorHelper.pickSingleImage(this@ComplainInfoActivity)
                    } else {
                        PictureSelectorHelper.pickMultipleImage(this@ComplainInfoActivity, max)
                    }
                }
            }
        }.showDialog(supportFragmentManager)
    }

    /**
     * A task-action result with RESULT_OK ends the screen the same way a successful handle does.
     * Every other result, including a cancelled task action, goes to PictureSelectorHelper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestTaskActionCode == requestCode && resultCode == Activity.RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_complain_change"))
            finish()
        } else {
            PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
                showLoading()
                // Only the first returned file is uploaded. Its path is kept so the uploadModel
                // observer can pair it with the server's response.
                tempLocalImage = it.first()
                viewModel.upload("file", it.first(), "2")
            }
        }
    }

    /**
     * Written just before each upload and read when uploadModel responds. A second upload started
     * before the first returns replaces the stored path.
     */
    private var tempLocalImage = ""
}
