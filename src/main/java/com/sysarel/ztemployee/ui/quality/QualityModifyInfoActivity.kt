/*
 * Shows one quality-rectification task, loaded by the intent's "id", and lets the assignee finish,
 * cancel, delay or forward it. onCreate wires the toolbar menu, the image list and three LiveData
 * observers on QualityViewModel, then calls queryQualityRectificationInfo as its last step. When
 * the info arrives, its observer stores the task in `quality` and fills the screen according to
 * the intent's "state". The menu items and the cancel, delay and forward actions use that stored
 * task. Picked images return through onActivityResult, are uploaded, and are added to the adapter
 * when the upload observer reports success; submitting sends the text and the adapter's images.
 */
package com.sysarel.ztemployee.ui.quality

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.viewmodel.QualityViewModel
import java.util.Date
import kotlinx.android.synthetic.main.activity_quality_modify_info.*
import kotlinx.android.synthetic.main.layout_check_item.view.*
import org.jetbrains.anko.startActivityForResult

class QualityModifyInfoActivity : BaseActivity() {

    /**
     * Null until the info observer stores a successful response; the menu and submit handlers fall
     * back to "" or null for each field while it is still unset.
     */
    private var quality: QualityEntity? = null
    private val viewModel: QualityViewModel by lazy {
        ViewModelProviders.of(this).get(QualityViewModel::class.java)
    }
    /**
     * Read once on first access; a missing extra becomes "", which is still passed to the info
     * query at the end of onCreate.
     */
    private val id: String by lazy {
        intent.getStringExtra("id") ?: ""
    }

    /**
     * Picks the branch of the `when` in the info observer; a null or unmatched value skips every
     * state-specific change and leaves the layout's defaults.
     */
    private val state: String? by lazy {
        intent.getStringExtra("state")
    }
    /**
     * Matched in onActivityResult to tell a TaskActionActivity result from an image-picker result;
     * every other request code goes to PictureSelectorHelper.
     */
    private val requestTaskActionCode = 1

    /**
     * Only the value "0" enables the toolbar actions and submitting; any other value, null
     * included, shows the task_approval_wait toast instead.
     */
    private val apply: String? by lazy {
        intent.getStringExtra("apply")
    }

    /**
     * Holds the task's existing images plus each newly uploaded one; tv_pick reads its size to cap
     * the total at 10.
     */
    private val repairImageAdapter: RepairImageAdapter by lazy {
        RepairImageAdapter()
    }

    override fun getLayoutResId() = R.layout.activity_quality_modify_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        simpleToolbar.overflowIcon =
            ContextCompat.getDrawable(this, R.drawable.ic_more_horiz_black_24dp)
        // One listener serves all three actions; each builds the same TaskActionEntity from the
        // loaded task and differs only in the sixth argument: 3 for cancel, 2 for delay, 1 for
        // forward.
        simpleToolbar.setOnMenuItemClickListener {
            if (apply == "0") {
                when (it.itemId) {
                    R.id.action_cancel -> {
                        // If the task has not loaded yet, id, code and name are sent as "" and
                        // planTime as null.
                        val entity = TaskActionEntity(
                            quality?.id ?: ""
                            ,
                            4,
                            quality?.code ?: "",
                            quality?.name ?: "",
                            quality?.planTime,
                            3, apply
                        )
                        // Started for a result so that onActivityResult can broadcast the change
                        // and close this screen when the action screen reports RESULT_OK.
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to entity
                        )
                    }

                    R.id.action_delay -> {
                        val entity = TaskActionEntity(
                            quality?.id ?: "",
                            4,
                            quality?.code ?: "",
                            quality?.name ?: "",
                            quality?.planTime,
                            2, apply
                        )
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to entity
                        )
                    }

                    R.id.action_forward -> {
                        val entity = TaskActionEntity(
                            quality?.id ?: "",
                            4,
                            quality?.code ?: "",
                            quality?.name ?: "",
                            quality?.planTime,
                            1, apply
                        )
                        startActivityForResult<TaskActionActivity>(
                            requestTaskActionCode,
                            "data" to entity
                        )
                    }
                }
            } else {
                Toast.makeText(this, R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
            }
            // Returning true marks the click as handled for every item, including items that match
            // no branch.
            true
        }
        rv_images.adapter = repairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this)

        // Fires after a submit: success hands RESULT_OK back to the caller and closes the screen;
        // failure only shows the server message, so the user can edit and submit again.
        viewModel.completeModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // Pairs the upload response with tempLocalImage, which onActivityResult sets just before
        // it calls upload.
        viewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The entity keeps the local path and the value returned by the server; a failed
                // upload adds nothing.
                repairImageAdapter.addData(RepairImageEntity(tempLocalImage, it.data, ""))

            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // Builds the whole screen from the task: shared fields first, then the check items and
        // images, then the state-specific layout, and last the "invoke" override. A failed
        // response shows its message and closes the screen.
        viewModel.qualityInfoModel.observe(this, Observer {
            dismissLoading()
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    quality = it.data
                    tv_code.text = quality?.code
                    // insertTime is treated as seconds and scaled to milliseconds, so "90" becomes
                    // Date(90000); a null value gives Date(0).
                    tv_time.text =
                        TimeHelper.formatInviteTime2(Date((quality?.insertTime?.toLong() ?: 0L) * 1000))
                    // Inflates one check-item view for each verification standard, in list order;
                    // the result row of each item is hidden.
                    quality?.verificationStandard?.forEachIndexed { index, taskCheckItem ->
                        val item =
                            layoutInflater.inflate(R.layout.layout_check_item, null).apply {
                                ll_result.visibility = View.GONE
                                tv_project_item.text = taskCheckItem.name
                                // The label uses a 1-based number, so index 0 shows as item 1.
                                tv_name_title.text = "整改项${index + 1}"
                                tv_project_item_description.text = taskCheckItem.comment
                                GlideHelper.loadImage(
                                    taskCheckItem.img,
                                    iv_image
                                )
                            }
                        ll_item.addView(item)
                    }

                    // Deleting is enabled only when the task came with no images (imgUrl null or
                    // empty); images the task already had cannot be removed.
                    repairImageAdapter.setDelAble(
                        when {
                            quality?.imgUrl.isNullOrEmpty() -> true
                            else -> false
                        }
                    )
                    // imgUrl is a comma-separated list, and empty pieces are dropped, so "a,,b,"
                    // gives two entries; each entity uses the URL as both of its first two values.
                    repairImageAdapter.setNewData(
                        quality?.imgUrl?.split(",")?.filter { it1 -> it1.isNotEmpty() }?.map {
                            RepairImageEntity(it, it, "")
                        }
                    )
                    // "0" is read-only and voided; "1", "5", "6" and "7" are open states that show
                    // the menu and a countdown; "2", "3" and "8" are read-only finished or
                    // transferred states.
                    when (state) {
                        "0" -> {
                            // Hides the timing rows, the picker and the submit button, and locks
                            // the text field with the saved comment.
                            tv_status.text = "已作废"

                            tv_remain_time.visibility = View.GONE
                            tv_modify_time.visibility = View.GONE
                            fl_submit.visibility = View.GONE
                            tv_pick.visibility = View.GONE
                            tv__modify_user.text = quality?.executive
                            edt_content.isEnabled = false
                            edt_content.setText(quality?.comment)
                            tv_count.visibility = View.GONE
                        }
                        "1" -> {
                            // 显示菜单操作项
                            simpleToolbar.menu.apply {
                                // Makes every menu item visible; the "invoke" check further down
                                // can hide cancel and delay again.
                                for (i in 0 until size()) {
                                    getItem(i).isVisible = true
                                }
                            }

                            // A first value of 2 marks a second round of rectification; any other
                            // value, null included, shows the plain to-do label.
                            when (quality?.first) {
                                2 -> tv_status.text = "二次整改"
                                else -> tv_status.text = "待办"
                            }
                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            // Milliseconds left until the planned time; the thresholds below split
                            // it into three cases.
                            val time = TimeHelper.parseTime(quality?.planTime) - System.currentTimeMillis()
                            // One hour is 3,600,000 ms. With 2.5 hours left (9,000,000 ms) the
                            // formatted remaining time is shown; with 30 minutes left (1,800,000
                            // ms) the "time is up" string is shown; below zero the text turns red
                            // with a red clock icon.
                            if (time >= 1 * 60 * 60 * 1000) {
                                tv_remain_time.text =
                                    getString(
                                        R.string.repair_remain_time,
                                        TimeHelper.formatRemainTime(time, true)
                                    )
                            } else if (time >= 0 * 60 * 60 * 1000) {
                                tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                            } else {
                                tv_remain_time.text = "任务已超时"
                                tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                                tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_access_time_red_24dp,
                                    0,
                                    0,
                                    0
                                )
                            }
                            tv__modify_user.text = quality?.executive
                            // For a second round the first-check rows are hidden and the
                            // second-check row shows the last result; the remaining-time text is
                            // then replaced by the previous rectification time.
                            when(quality?.first){
                                2->{
                                    ll_check_result.visibility = View.GONE
                                    ll_check_user.visibility = View.GONE
                                    ll_check_2nd.visibility = View.VISIBLE
                                    // Only an acceptance of "2" counts as passed; any other value,
                                    // null included, shows as failed.
                                    tv_check_2nd.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                    tv_check_result.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                    tv_remain_time.text = "上次整改时间：${quality?.lastTime}"

                                }
                            }


                        }
                        "2" -> {
                            tv_status.text = "已整改"
                            // A timeOut of 2 replaces the rectified label with the
                            // overdue-rectification label.
                            if (quality?.timeOut == 2) {
                                tv_status.text = "超时整改"
                            }
                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            tv_remain_time.visibility = View.GONE
                            tv_count.visibility = View.GONE
                            edt_content.setText(quality?.comment)
                            tv__modify_user.text = quality?.executive
                            edt_content.isEnabled = false
                            fl_submit.visibility = View.GONE
                            tv_pick.visibility = View.GONE
                            // In this state the time row shows verificationTime in place of the
                            // formatted insert time set above.
                            tv_time_title.text = "整改时间"

                            tv_time.text = quality?.verificationTime
                            ll_check_user.visibility = View.VISIBLE
                            tv_check_user.text = quality?.acceptanceUser

                        }
                        "3" -> {
                            // Read-only, with both the rectification result row and the check
                            // result row shown.
                            tv_status.text = "已完成"

                            tv_modify_time.visibility = View.GONE
                            tv_remain_time.visibility = View.GONE
                            tv__modify_user.text = quality?.executive
                            edt_content.isEnabled = false
                            edt_content.setText(quality?.comment)
                            tv_count.visibility = View.GONE
                            tv_user.text = quality?.acceptanceUser
                            // The same "2" test for passed as in the other states.
                            tv_result.text = if (quality?.acceptance == "2") "合格" else "不合格"
                            fl_submit.visibility = View.GONE
                            tv_pick.visibility = View.GONE
                            ll_modify_result.visibility = View.VISIBLE
                            ll_check_result.visibility = View.VISIBLE
                            ll_check_user.visibility = View.GONE
                            tv_check_user.text = quality?.acceptanceUser

                            // Relabels the user row and clears tv_1 for this state only.
                            tv_user_title.text = "整改人"
                            tv_1.text = ""

                        }
                        "5" -> {
                            // 显示菜单操作项
                            simpleToolbar.menu.apply {
                                for (i in 0 until size()) {
                                    getItem(i).isVisible = true
                                }
                            }
                            tv_status.text = "延期待办"
                            // A second round replaces the delay label and shows the last check
                            // result.
                            if(quality?.first == 2){
                                tv_status.text = "二次整改"
                                ll_check_2nd.visibility = View.VISIBLE
                                tv_check_2nd.text = if(quality?.acceptance == "2")"合格" else "不合格"
                            }

                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            // Same three-way countdown as state "1".
                            val time = TimeHelper.parseTime(quality?.planTime) - System.currentTimeMillis()
                            if (time >= 1 * 60 * 60 * 1000) {
                                tv_remain_time.text =
                                    getString(
                                        R.string.repair_remain_time,
                                        TimeHelper.formatRemainTime(time, true)
                                    )
                            } else if (time >= 0 * 60 * 60 * 1000) {
                                tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                            } else {
                                tv_remain_time.text = "任务已超时"
                                tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                                tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_access_time_red_24dp,
                                    0,
                                    0,
                                    0
                                )
                            }
                            tv__modify_user.text = quality?.executive

                            // For a second round the remaining-time row is reused to show the
                            // previous rectification time.
                            when(quality?.first){
                                2->{
                                    ll_check_result.visibility = View.VISIBLE
                                    tv_check_result.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                    tv_remain_time.text = "上次整改时间：${quality?.lastTime}"
                                }
                            }

                        }
                        "6" -> {
                            // 显示菜单操作项
                            simpleToolbar.menu.apply {
                                for (i in 0 until size()) {
                                    getItem(i).isVisible = true
                                }
                            }
                            // Unlike states "1", "5" and "7", this branch has no overdue case:
                            // anything under one hour, negative values included, shows the "time
                            // is up" string.
                            tv_status.text = "不同意"
                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            val time = TimeHelper.parseTime(quality?.planTime) - System.currentTimeMillis()
                            if (time >= 1 * 60 * 60 * 1000) {
                                tv_remain_time.text =
                                    getString(
                                        R.string.repair_remain_time,
                                        TimeHelper.formatRemainTime(time, true)
                                    )
                            } else {
                                tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                            }
                            tv__modify_user.text = quality?.executive

                            // A second round shows the second-check row and the previous
                            // rectification time, as state "1" does.
                            when(quality?.first){
                                2->{
                                    tv_status.text = "二次整改"
                                    ll_check_result.visibility = View.GONE
                                    ll_check_user.visibility = View.GONE
                                    ll_check_2nd.visibility = View.VISIBLE
                                    tv_check_2nd.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                    tv_check_result.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                    tv_remain_time.text = "上次整改时间：${quality?.lastTime}"
                                }
                            }
                        }

                        "7" -> {
                            // 显示菜单操作项
                            simpleToolbar.menu.apply {
                                for (i in 0 until size()) {
                                    getItem(i).isVisible = true
                                }
                            }
                            // A second round relabels the status and shows the second-check
                            // result; unlike the other open states, the remaining-time text is
                            // still set by the countdown below.
                            tv_status.text = "超时待办"
                            when(quality?.first){
                                2->{
                                    tv_status.text = "二次整改"
                                    ll_check_result.visibility = View.GONE
                                    ll_check_user.visibility = View.GONE
                                    ll_check_2nd.visibility = View.VISIBLE
                                    tv_check_2nd.text = if(quality?.acceptance == "2")"合格" else "不合格"
                                }
                            }

                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            //任务已超时，改为红色
                            val time = TimeHelper.parseTime("${quality?.planTime} 00:00:00") - System.currentTimeMillis()
                            // planTime gets " 00:00:00" appended before parsing here, while the
                            // other states parse it unchanged; the three thresholds match state
                            // "1".
                            if (time >= 1 * 60 * 60 * 1000) {
                                tv_remain_time.text =
                                    getString(
                                        R.string.repair_remain_time,
                                        TimeHelper.formatRemainTime(time, true)
                                    )
                            } else if (time >= 0 * 60 * 60 * 1000) {
                                tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                            } else {
                                tv_remain_time.text = "任务已超时"
                                tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                                tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_access_time_red_24dp,
                                    0,
                                    0,
                                    0
                                )
                            }
                            tv__modify_user.text = quality?.executive
                        }

                        "8" -> {
                            // Read-only like state "2", but the text field's hint is also cleared
                            // so that an empty comment shows nothing.
                            tv_status.text = "已转派"

                            tv_modify_time.text = "计划整改时间：${quality?.planTime}"
                            tv_remain_time.visibility = View.GONE
                            tv_count.visibility = View.GONE
                            edt_content.setText(quality?.comment)
                            tv__modify_user.text = quality?.executive
                            edt_content.isEnabled = false
                            edt_content.setHint(R.string.empty_string)
                            fl_submit.visibility = View.GONE
                            tv_pick.visibility = View.GONE
                        }
                    }
                    // "invoke" defaults to true when the extra is absent. When it is false, the
                    // picker and submit controls are hidden in every state.
                    if (!intent.getBooleanExtra("invoke", true)) {
                        tv_pick.visibility = View.GONE
                        fl_submit.visibility = View.GONE
                        simpleToolbar.menu.apply {
                                for (i in 0 until size()) {
                                    // This sets every menu item visible except cancel and delay,
                                    // so forward appears even in states that left the menu hidden.
                                    getItem(i).isVisible =
                                        getItem(i).itemId !in listOf(R.id.action_cancel, R.id.action_delay)
                                }
                        }
                    }
                }
                else -> {
                    // The screen cannot work without the task, so any non-OK status closes it
                    // after the message.
                    Toast.makeText(this@QualityModifyInfoActivity, it.msg ?: "", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        })

        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only shows the current length against 200, for example "37/200"; the watcher
                // itself does not cut the text.
                tv_count.text = "${s?.length ?: 0}/200"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        //选择图片
        tv_pick.setOnClickListener {
            // Allows picking only while fewer than 10 images are held; with 7 held, 3 is passed as
            // the limit.
            if (repairImageAdapter.data.size < 10) {
                // The limit takes effect only for multiple picking; with the default isSingle =
                // true the album picks one image.
                showImagePicker(10 - repairImageAdapter.data.size)
            } else {
                Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
            }
        }
        //提交
        tv_submit.setOnClickListener {
            // Submitting needs apply "0" and a non-empty text; images are optional.
            if (apply=="0") {
                if (edt_content.text.isNotEmpty()) {
                    showLoading()
                    // The completeModel observer handles the response, and showLoading here is
                    // matched by its dismissLoading.
                    viewModel.completeQualityRectification(
                        quality?.id ?: "",
                        edt_content.text.toString(),
                        repairImageAdapter.images.toString()
                    )
                } else {
                    Toast.makeText(this@QualityModifyInfoActivity, "请填写整改情况", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(this, R.string.task_approval_wait, Toast.LENGTH_SHORT).show()
            }
        }

        // Matched by dismissLoading in the info observer; this query is what fills the screen.
        showLoading()
        viewModel.queryQualityRectificationInfo(id)
    }

    /**
     * The local path of the image being uploaded, kept so that the upload observer can show it
     * next to the server's response.
     */
    protected var tempLocalImage: String = ""

    /**
     * Offers camera or album; choice 0 opens the camera and choice 1 the album, and any other
     * value does nothing.
     */
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        ImagePickerDialog.newInstance().apply {
            setCallback {
                when (it) {
                    0 ->
                        // 调用相机
                        PictureSelectorHelper.takePicture(this@QualityModifyInfoActivity)
                    1 -> {
                        // 调用相册
                        if (!isSingle) {
                            // Multiple picking passes `max` to limit how many images can be
                            // chosen.
                            PictureSelectorHelper.pickMultipleImage(
                                this@QualityModifyInfoActivity,
                                max
                            )
                        } else {
                            // Single picking ignores `max`; the tv_pick check already keeps the
                            // total under 10 before the dialog opens.
                            PictureSelectorHelper.pickSingleImage(this@QualityModifyInfoActivity)
                        }
                    }
                }
            }
        }.showDialog(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful task action broadcasts "action_quality_task_change" and closes the screen;
        // a cancelled action falls into the else branch and goes to the picker helper.
        if (requestTaskActionCode == requestCode && resultCode == RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_quality_task_change"))
            finish()
        } else {
            // PictureSelectorHelper decides whether this result is a pick and runs the block only
            // then, with the list of chosen paths.
            PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
                showLoading()
                // Only the first path is used, so a multi-image pick uploads just one image per
                // return.
                tempLocalImage = it.first()
                // The path is stored before upload is called so that the upload observer can read
                // it; the "file" and "2" arguments are passed through unchanged.
                viewModel.upload("file", it.first(), "2")
            }
        }
    }
}
