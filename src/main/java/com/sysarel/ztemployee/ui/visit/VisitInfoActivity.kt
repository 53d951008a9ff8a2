/*
 * Shows one visit task, loaded by the id and type passed in the intent, and lets the current user
 * act on it according to its state: record a visit, submit a rectification, or approve or reject
 * one. onCreate sets up the lists and the date picker, registers observers on the VisitViewModel
 * LiveData and only then starts the query, so the screen is filled when visitInfoModel emits. User
 * actions go through onVisitViewClick, which checks the input and calls a view model submit
 * method. The visitModel observer then broadcasts a change and closes the screen. Audio, the
 * signature image and photos share one upload call; the mutable upLoadType field, set just before
 * a picker opens, tells the uploadModel observer where each returned URL belongs.
 */
package com.sysarel.ztemployee.ui.visit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.adapter.VisitChangeAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.VisitEntity
import com.sysarel.ztemployee.extension.getUrlPath
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.viewmodel.VisitViewModel

import java.util.Locale

import kotlinx.android.synthetic.main.activity_visit_info.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource

/**
 * Screen for one visit task. visitInfo holds the last loaded entity, and its state decides both
 * which views appear and what tv_ok submits.
 */
class VisitInfoActivity : BaseActivity() {
    private val viewModel: VisitViewModel by lazy {
        ViewModelProviders.of(this).get(VisitViewModel::class.java)
    }
    /**
     * Null until the first visitInfoModel emission; tv_ok and iv_up_sign branch on its state, so
     * they do nothing before then.
     */
    var visitInfo: VisitEntity? = null
    var timePicker: TimePickerView? = null
    /**
     * Read lazily from the launching intent; it is first used by the query at the end of onCreate.
     */
    private val id: String by lazy {
        intent.getStringExtra("id")
    }
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }
    /**
     * Only its id is used, as the propertyId extra when opening ManagerReceiverActivity; when it
     * is absent an empty string is sent instead.
     */
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    /**
     * Photos of the visit itself. They start read-only and become deletable only for the assignee
     * of a pending visit.
     */
    internal val repairImageAdapter: RepairImageAdapter by lazy { RepairImageAdapter() }
    /**
     * Photos of the rectification work, filled by upLoadType 4 results and submitted in state 3.
     */
    internal val changeImageAdapter: RepairImageAdapter by lazy { RepairImageAdapter() }
    internal val visitAdapter:VisitChangeAdapter by lazy { VisitChangeAdapter() }
    private val requestSignCode: Int = 1
    private val requestReceiverCode: Int = 2
    private val requestFilePermissionCode: Int = 3
    /**
     * URL of the attached recording, set either from the loaded entity or from a finished audio
     * upload. iv_play parses it as the playback URI, and it is sent with the state 2 submission.
     */
    private var audio: String? = null
    private val requestAudioCode: Int = 4
    /**
     * Chosen rectification assignee, empty until ManagerReceiverActivity returns a receiverId. A
     * state 2 submission that requests rectification will not go ahead while this is empty.
     */
    private var receiveId:String = ""
    /**
     * Fixed at 2 here and sent only together with receiveId when rectification is requested.
     */
    private var receiveUserType = 2
    /**
     * URL of the uploaded owner signature, set by the upLoadType 2 upload result; a state 2
     * submission is blocked while it is empty.
     */
    var sign:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar_title.setNavigationOnClickListener {
            finish()
        }
        rv_images.adapter = repairImageAdapter
        repairImageAdapter.setDelAble(false)
        rv_images.layoutManager = LinearLayoutManager(this)
        rv_images_change.adapter = changeImageAdapter
        rv_images_change.layoutManager = LinearLayoutManager(this)
        rv_change.adapter = visitAdapter
        rv_change.layoutManager = LinearLayoutManager(this)
        // The picker's custom layout supplies its own confirm button. That button must call
        // returnData to fire the OnTimeSelectListener, which writes the formatted date into
        // tv_time, and then dismiss the picker.
        timePicker = PickerHelper.buildDatePicker(this,
            OnTimeSelectListener { date, v ->
                tv_time.text = TimeHelper.formatBirthday(date)
            }, { v ->
                v.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                    timePicker?.returnData()
                    timePicker?.dismiss()
                }
            })
        // Each emission re-renders from the response. The state field picks one of four layouts;
        // any other value leaves only the owner text filled.
        viewModel.visitInfoModel.observe(this, Observer {
            dismissLoading()
            visitInfo = it.data
            visitInfo?.let {
                tv_left.text = "业主姓名\n业主房号\n业主电话"
                tv_right.text = String.format("%s\n%s\n%s", it.owner, it.houses, it.phone)
                when (it.state) {
                    2 -> {//待拜访
                        tv_status.text = "待拜访"
                        tv_visit_title.text = "计划时间"
                        tv_visit.text = it.planTime
                        tv_remain_time.visibility = View.VISIBLE
                        // In this state time is an epoch-millisecond string. A null or empty value
                        // becomes 0, which makes timeLeft negative and shows the overdue text.
                        val time = if (it.time.isNullOrEmpty()) 0L else it.time.toLong()
                        val timeLeft = time - System.currentTimeMillis()
                        // There are three bands: at least one hour left shows the formatted
                        // remaining time, zero or less shows the red overdue label, and anything
                        // in between uses the time-is-up string. Example: a deadline 30 minutes
                        // away gives 1,800,000 ms, which is below 3,600,000 and above 0, so the
                        // middle string shows.
                        if (timeLeft >= 60 * 60 * 1000) {
                            tv_remain_time.text = getString(R.string.repair_remain_time,
                                TimeHelper.formatRemainTime(timeLeft, true))
                        } else if (timeLeft <= 0) {
                            tv_remain_time.text = "任务已超时"
                            tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                            tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_access_time_red_24dp,
                                0, 0, 0);
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }


                        // Compares the assigned visitor id with the logged-in user's id. A missing
                        // user yields null, which counts as someone else's task.
                        val isOther = it.visitUserId != getUser(this)?.id

                        // Only the assignee gets the submit button, image deletion, the result
                        // radio group, signature picking and an editable content field. Voice
                        // input also requires audioAndVideo to be 1.
                        if (isOther) {//查看别人的任务
                            ll_handle.visibility = View.GONE
                            tv_ok.visibility = View.GONE
                            tv_count.visibility = View.GONE
                            ll_voice.visibility = View.GONE
                            repairImageAdapter.setDelAble(false)
                        } else {
                            ll_handle.visibility = View.VISIBLE
                            tv_ok.visibility = View.VISIBLE
                            tv_count.visibility = View.VISIBLE
                            edt_content.isEnabled = true
                            repairImageAdapter.setDelAble(true)
                            ll_voice.visibility = if (it.audioAndVideo == 1) View.VISIBLE else View.GONE
                            rg_rlt.visibility = View.VISIBLE
                            tv_sign_title.visibility = View.VISIBLE
                            tv_pick.visibility = View.VISIBLE
                        }
                        // Choosing rb_yes reveals the rectification fields, assignee and planned
                        // time, which the state 2 submit then requires.
                        rg_rlt.setOnCheckedChangeListener { group, checkedId ->
                            ll_change.visibility = if (checkedId == R.id.rb_yes) View.VISIBLE else View.GONE
                        }
                    }
                    3 -> {//待整改
                        tv_status.text = "待整改"
                        tv_visit_title.text = "拜访时间\n拜访人员"
                        tv_visit.text = String.format("%s\n%s", it.visitTime, it.visitUser)
                        tv_remain_time.visibility = View.VISIBLE
                        // Unlike state 2, the deadline here comes from taskTime parsed by
                        // TimeHelper.parseTime rather than from a raw millisecond string; the same
                        // three bands follow.
                        val timeLeft = (if (it.taskTime.isNullOrEmpty()) 0L else TimeHelper.parseTime(it.taskTime)) - System.currentTimeMillis()
                        if (timeLeft >= 60 * 60 * 1000) {
                            tv_remain_time.text = getString(R.string.repair_remain_time,
                                TimeHelper.formatRemainTime(timeLeft, true))
                        } else if (timeLeft <= 0) {
                            tv_remain_time.text = "任务已超时"
                            tv_remain_time.setTextColor(Color.parseColor("#FF0000"))
                            tv_remain_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_access_time_red_24dp,
                                0, 0, 0);
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }


                        // The duration lookup for the audio URL runs on a plain thread, and the
                        // text is posted back with runOnUiThread so the view is only touched on
                        // the main thread.
                        if (it.audioUrl.isNotEmpty()){
                            ll_audio.visibility = View.VISIBLE
                            audio = it.audioUrl
                            Thread(Runnable {
                                val formatDuration = AudioPlayManager.getInstance().getFormatDuration(this, it.audioUrl)
                                runOnUiThread {
                                    tv_duration.text = formatDuration
                                }

                            }).start()
                        }
                        edt_content.setText(it.feedback)
                        GlideHelper.loadRoundImage(it.visitImg, 4.0f, iv_up_sign, R.mipmap.up_sign)
                        // imgUrl is a comma-joined list with empty pieces dropped, so "a,,b" gives
                        // two images and an empty string gives none. The same URL fills the first
                        // two entity fields.
                        repairImageAdapter.setNewData(it.imgUrl.split(",").filter { it.isNotEmpty() }
                            .map { RepairImageEntity(it, it, "") })
                        // Only when rectification is "1" does the rectification form appear, with
                        // the current user shown as receiver and taskTime as the deadline.
                        if (it.rectification == "1"){
                            tv_ok.visibility = View.VISIBLE
                            ll_change_handle.visibility = View.VISIBLE
                            val user = getUser(this)
                            tv_receiver_1.text = user?.name
                            tv_time_1.text = it.taskTime
                        }
                    }
                    4 -> {//待验收
                        tv_status.text = "待验收"
                        tv_visit_title.text = "拜访时间\n拜访人员"
                        tv_visit.text = String.format("%s\n%s", it.visitTime, it.visitUser)
                        if (it.audioUrl.isNotEmpty()){
                            ll_audio.visibility = View.VISIBLE
                            audio = it.audioUrl
                            Thread(Runnable {
                                val formatDuration = AudioPlayManager.getInstance().getFormatDuration(this, it.audioUrl)
                                runOnUiThread {
                                    tv_duration.text = formatDuration
                                }

                            }).start()
                        }
                        edt_content.setText(it.feedback)
                        GlideHelper.loadRoundImage(it.visitImg, 4.0f, iv_up_sign, R.mipmap.up_sign)
                        repairImageAdapter.setNewData(it.imgUrl.split(",").filter { it.isNotEmpty() }
                            .map { RepairImageEntity(it, it, "") })
                        // The rectification records in it.list go to visitAdapter, so the reviewer
                        // sees the work before deciding.
                        visitAdapter.setNewData(it.list)
                        ll_change_info.visibility = View.VISIBLE
                        // With rectification "1" the pass/fail choice appears with pass
                        // preselected, so submitting without changing it approves.
                        if (it.rectification == "1"){
                            rg_pass.visibility = View.VISIBLE
                            tv_ok.visibility = View.VISIBLE
                            rb_pass.isChecked = true
                        }
                    }
                    5 -> {//已完成
                        tv_status.text = "已完成"
                        tv_visit_title.text = "拜访时间\n拜访人员"
                        tv_visit.text = String.format("%s\n%s", it.visitTime, it.visitUser)
                        tv_status.setTextColorResource(R.color.colorBlack60)
                        ll_state.setBackgroundColorResource(R.color.bg_color)
                        // A timeOut of 2 marks the finished task as overdue and shows the overdue
                        // tag.
                        if (it?.timeOut == 2){//超时
                            tv_out_time.visibility = View.VISIBLE
                        }
                        edt_content.setText(it.feedback)
                        GlideHelper.loadRoundImage(it.visitImg, 4.0f, iv_up_sign, R.mipmap.up_sign)
                        repairImageAdapter.setNewData(it.imgUrl.split(",").filter { it.isNotEmpty() }
                            .map { RepairImageEntity(it, it, "") })
                        if (it.audioUrl.isNotEmpty()){
                            ll_audio.visibility = View.VISIBLE
                            audio = it.audioUrl
                            Thread(Runnable {
                                val formatDuration = AudioPlayManager.getInstance().getFormatDuration(this, it.audioUrl)
                                runOnUiThread {
                                    tv_duration.text = formatDuration
                                }

                            }).start()
                        }
                        ll_change_info.visibility = View.VISIBLE
                        visitAdapter.setNewData(it.list)
                    }
                }
            }

        })
        // A successful upload is routed by the current upLoadType, not by anything in the
        // response. upLoadType must therefore not change between starting an upload and receiving
        // its result.
        viewModel.uploadModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                when (upLoadType){
                    1->{
                        // Audio case: stores the returned URL for playback and submission, then
                        // computes its duration off the main thread.
                        audio = it.data ?: ""
                        ll_audio.visibility = View.VISIBLE
                        ll_audio.visibility = View.VISIBLE
                        Thread(Runnable {
                            val formatDuration = AudioPlayManager.getInstance().getFormatDuration(this, it.data ?: "")
                            runOnUiThread {
                                tv_duration.text = formatDuration
                            }

                        }).start()

                        dismissLoading()
                    }
                    2->{
                        dismissLoading()
                        // Signature case: keeps the URL for the state 2 submission and shows it in
                        // iv_up_sign.
                        sign = it.data ?: ""
                        GlideHelper.loadRoundImage(sign, 4.0f,iv_up_sign, R.mipmap.up_sign)
                    }
                    3->{
                        dismissLoading()
                        // Types 3 and 4 append the returned URL to the visit photo list or to the
                        // rectification photo list.
                        repairImageAdapter.addData(RepairImageEntity(it.data, it.data, ""))
                    }
                    4->{
                        dismissLoading()
                        changeImageAdapter.addData(RepairImageEntity(it.data, it.data, ""))
                    }
                }
            } else {
                dismissLoading()
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        // Receives the result of any of the three submit calls. On success it sends a local
        // broadcast with action action_visit_change, sets RESULT_OK for the caller and closes the
        // screen. On failure the screen stays open and shows the server message.
        viewModel.visitModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent("action_visit_change"))
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // Runs after all observers are registered, so the first response is rendered.
        showLoading()
        viewModel.queryVisitInfo(id, type)
    }

    /**
     * Dispatches clicks by view id. Picker-based actions set upLoadType first so the later upload
     * result reaches the right place.
     */
    fun onVisitViewClick(v: View) {
        when (v.id) {

            R.id.tv_time->{
                timePicker?.show()
            }
            R.id.tv_pick_change->{
                // A new image is allowed while fewer than 10 are held; each pick adds one, so the
                // list stops at 10.
                if (changeImageAdapter.data.size < 10) {
                    upLoadType = 4
                    showImagePicker()
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tv_receiver->{
                // The chosen person comes back through onActivityResult under requestReceiverCode
                // and fills tv_receiver and receiveId.
                startActivityForResult<ManagerReceiverActivity>(requestReceiverCode, Pair("propertyId", property?.id
                    ?: ""),Pair("title", "选择人员"))
            }
            R.id.iv_up_sign->{
                // The signature can be replaced only while the visit is still pending.
                if(visitInfo?.state == 2) {
                    upLoadType = 2
                    showImagePicker()
                }
            }
            R.id.tv_pick->{
                if (repairImageAdapter.data.size < 10) {
                    upLoadType = 3
                    showImagePicker()
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.iv_up_voice->{
                // Without storage permission, this branch only requests it under
                // requestFilePermissionCode and does not open the chooser; the user must tap again
                // after granting it.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "需要权限", Toast.LENGTH_SHORT).show()
                    ActivityCompat.requestPermissions(this,
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestFilePermissionCode)
                } else {
                    // Opens a system chooser for any openable audio file. The result arrives under
                    // requestAudioCode and is checked by file extension before upload.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "audio/*"
                    upLoadType = 1
                    startActivityForResult(intent, requestAudioCode)
                }
            }
            R.id.iv_play->{

                // The listener callbacks swap the play button between its pause and play images as
                // playback starts, stops or completes.
                AudioPlayManager.getInstance().startPlay(this, Uri.parse(audio), object : IAudioPlayListener {
                    override fun onStart(uri: Uri?) {
                        iv_play.setImageResource(R.mipmap.voice_suspend)
                    }

                    override fun onStop(uri: Uri?) {
                        iv_play.setImageResource(R.mipmap.voice_play)
                    }

                    override fun onComplete(uri: Uri?) {
                        iv_play.setImageResource(R.mipmap.voice_play)
                    }
                })
            }
            R.id.tv_ok -> {
                // What gets submitted depends on the loaded state. Any other state, or no loaded
                // data, submits nothing.
                when (visitInfo?.state) {
                    2 -> {
                        val content = edt_content.text.toString()
                        if (content.isEmpty()) {
                            Toast.makeText(this, "请填写拜访情况", Toast.LENGTH_SHORT).show()
                            return
                        }

                        // rb_yes means rectification is needed and maps to type 2; otherwise the
                        // type is 1.
                        val type = if (rb_yes.isChecked) 2 else 1
                        val planTime = tv_time.text.toString()
                        // Checks run in this order: feedback text, then, for type 2 only, a
                        // receiver and a planned time, then the signature. The first missing item
                        // shows its message and stops the submission.
                        if (type == 2) {
                            if (receiveId.isEmpty()){
                                Toast.makeText(this, "请选择整改人", Toast.LENGTH_SHORT).show()
                                return
                            }
                            if (planTime.isEmpty()){
                                Toast.makeText(this, "请选择计划处理时间", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                        if (sign.isEmpty()){
                            Toast.makeText(this, "请上传业主签字拜访表", Toast.LENGTH_SHORT).show()
                            return
                        }
                        showLoading()
                        // For type 1, the receiver, receiver type and planned time are sent as
                        // null. The image list is passed in its toString form.
                        viewModel.visit(audio,content,id,repairImageAdapter.images.toString(),
                            if (type == 1) null else receiveId,
                            if (type == 1) null else receiveUserType,
                            type,
                            if (type == 1) null else planTime,
                            sign
                               )
                    }
                    3->{
                        val content = edt_change.text.toString()
                        if (content.isEmpty()) {
                            Toast.makeText(this, "请填写整改情况", Toast.LENGTH_SHORT).show()
                            return
                        }
                        showLoading()
                        viewModel.rectification(content,id,changeImageAdapter.images.toString())
                    }
                    4->{
                        showLoading()
                        // Sends 1 when pass is checked and 0 otherwise.
                        viewModel.examineVisitTask(id,if (rb_pass.isChecked) 1 else 0)
                    }
                    else -> {

                    }
                }

            }
        }
    }

    /**
     * Shared between onVisitViewClick and the uploadModel observer: 1 is audio, 2 the signature, 3
     * a visit photo and 4 a rectification photo. It starts at 1.
     */
    private var upLoadType = 1//1audio 2.sign 3 pick 4 change image

    /**
     * Every call here uses the defaults, so the dialog offers the camera or a single gallery
     * image. Choice 0 takes a photo, 1 picks from the gallery, and other values do nothing.
     */
    private fun showImagePicker(max: Int = 1, isSingle: Boolean = true) {
        ImagePickerDialog.newInstance().apply {
            setCallback {
                when (it) {
                    0 -> {
                        PictureSelectorHelper.takePicture(this@VisitInfoActivity)
                    }
                    1 -> {
                        if (!isSingle)
                            PictureSelectorHelper.pickMultipleImage(this@VisitInfoActivity, max)
                        else
                            PictureSelectorHelper.pickSingleImage(this@VisitInfoActivity)
                    }
                }
            }
        }.showDialog(supportFragmentManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, and results that carry no data intent, are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                if (requestCode == requestReceiverCode) {
                    tv_receiver.text = data.getStringExtra("name")
                    // A missing receiverId becomes an empty string, which still blocks a type 2
                    // submission.
                    receiveId = data.getStringExtra("receiverId") ?: ""
                } else if (requestCode == requestAudioCode) {

                    val uri = it.data
                    uri?.let {
                        // The content URI is resolved to a file path for upload; a null URI or a
                        // null path shows the cannot-access message.
                        val path = getUrlPath(this, uri)
                        path?.let {
                            // The extension is the text after the last dot, lower-cased. For
                            // example, "/x/rec.M4A" yields "m4a" and is accepted, while a path
                            // with no dot is rejected as inaccessible.
                            val extensionDotIndex = it.lastIndexOf(".")
                            if (extensionDotIndex != -1) {
                                val substring = it.substring(extensionDotIndex + 1)
                                val toLowerCase = substring.toLowerCase(Locale.CHINA)
                                if ("mp3" == toLowerCase || "wav" == toLowerCase || "wma" == toLowerCase || "mid" == toLowerCase || "m4a" == toLowerCase) {
                                    showLoading()
                                    viewModel.upload("file", it,"1")
                                } else {
                                    Toast.makeText(this, "请选择音频文件", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this, "无法访问该文件", Toast.LENGTH_SHORT).show()
                            }
                        } ?: let {
                            Toast.makeText(this, "无法访问该文件", Toast.LENGTH_SHORT).show()
                        }
                    } ?: let {
                        Toast.makeText(this, "无法访问该文件", Toast.LENGTH_SHORT).show()
                    }
                }else {
                    // Any other request code is handled as a picture result. Only the first
                    // selected file is uploaded, and the upLoadType set before the picker opened
                    // decides where the URL lands.
                    PictureSelectorHelper.onPickResult(requestCode, resultCode, data, {
                        showLoading()
                        viewModel.upload("file",
                            it.first(),
                          "2")
                    })
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_visit_info
    }
}
