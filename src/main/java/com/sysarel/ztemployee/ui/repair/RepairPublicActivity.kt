/*
 * Runs the screen for filing a repair request, which collects an address, a category, a level, a
 * text or voice description, a receiver and up to 10 watermarked images, and can be prefilled from
 * a saved draft passed in the intent. Images and audio go through repairViewModel.upload, and the
 * uploadModel observer uses isUploadAudio to decide whether the returned URL becomes the voice or
 * a new image row. Publishing checks the form, fills params and calls repair. The repairModel
 * observer then opens the success screen and deletes the draft, or on a no-network status saves
 * params as a new draft. Pickers, upload callbacks and publish validation all share the fields
 * typeId, levelId, receiverId, receiverType, audioUrl, audioDuration, tempLocalImage and
 * tempWatermark.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.audio.view.RecordAudioButton
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.ui.RepairAbsActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.DraftEntity
import com.sysarel.ztemployee.entity.LevelEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.extension.database
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.activity_repair_public.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 发布报修
 */
class RepairPublicActivity : RepairAbsActivity() {
    /**
     * Holds the image rows shown in rv_images; its data size enforces the 10-image limit, and its
     * lists are written into params on publish.
     */
    private val repairImageAdapter: RepairImageAdapter by lazy {
        RepairImageAdapter()
    }
    /**
     * Set once in onCreate. When it is non-null, the form is prefilled from it, its propertyId is
     * the fallback, it is deleted after a successful publish, and no second draft is saved on a
     * network failure.
     */
    private var draft: DraftEntity? = null

    internal val repairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }

    /**
     * Filled only by the levelModel observer; the picker rows are built from it in the same order,
     * so a picked row number indexes this list.
     */
    private val levels = ArrayList<LevelEntity>()
    override fun getRecordView(): RecordAudioButton = tv_voice
    override fun getPopWindowDropView(): View = ll_content
    /**
     * May be null when the screen opens from a draft; propertyId then comes from the draft content
     * instead.
     */
    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }

    /**
     * Read only to pass on to OptionSucActivity after a successful publish.
     */
    private val isTask by lazy { intent.getBooleanExtra("isTask", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_images.adapter = repairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this)
        draft = intent.getParcelableExtra("draft") //草稿
        if (draft != null) {
            edt_place.setText(draft?.content?.repairAddress)
            tv_repair_type.text = draft?.content?.repairCategory
            // A missing category becomes an empty id, which the publish check rejects until a type
            // is picked again.
            typeId = draft?.content?.repairCategoryId ?: ""
            tv_repair_level.text = draft?.content?.repairLevel
            levelId = draft?.content?.repairLevelId ?: ""
            edt_content.setText(draft?.content?.content)
            audioDuration = draft?.content?.voiceTime
            receiverId = draft?.content?.receiverId ?: ""
            receiverType = draft?.content?.receiveUserType ?: ""
            tv_repair_receiver.text = draft?.content?.receiverName ?: ""
            audioUrl = draft?.content?.voice
            // The voice row appears only when the draft holds an uploaded voice URL.
            if (!audioUrl.isNullOrEmpty()) {
                showVoiceUI()
            }
            val imgs = draft?.content?.imgs
            if (!imgs.isNullOrEmpty()) {
                // Several images are stored as comma-joined strings whose parts match by position.
                // For example, imgs "a,b", localImages "x,y" and watermarks "w1,w2" give rows
                // (x,a,w1) and (y,b,w2). The other two strings must have at least as many parts as
                // imgs.
                if (imgs.contains(",")) {
                    val originImages = draft?.content?.imgs?.split(",")
                    val localImages = draft?.content?.localImages?.split(",")
                    val watermarks = draft?.content?.watermarks?.split(",")
                    val list = ArrayList<RepairImageEntity>()
                    originImages?.forEachIndexed { i, s ->
                        list.add(RepairImageEntity(localImages!![i], s, watermarks!![i]))
                    }
                    repairImageAdapter.setNewData(list)
                } else {
                    // With no comma, each whole string is taken as one image's value.
                    val localImages = draft?.content?.localImages
                    val originImages = draft?.content?.imgs
                    val watermarks = draft?.content?.watermarks
                    repairImageAdapter.setNewData(
                        arrayListOf(
                            RepairImageEntity(
                                localImages,
                                originImages,
                                watermarks
                            )
                        )
                    )
                }
            }
        }

        // When present, this overrides the draft's address. It also chooses the success screen
        // type below.
        val place = intent.getStringExtra("place")
        if (!place.isNullOrEmpty()) {
            edt_place.setText(place)
        }

        // A non-OK response leaves levels and the picker as they were; levelPicker is null-checked
        // because it may not exist yet.
        repairViewModel.levelModel.observe(this, androidx.lifecycle.Observer {
            if (it.status == Constants.RESPONSE_OK) {
                levels.clear()
                levels.addAll(it.data ?: emptyList())
                levelPicker?.setPicker(levels.map { it.name })
            }
        })
        repairViewModel.uploadModel.observe(this, androidx.lifecycle.Observer {
            // Loading is dismissed before the status check, so a failed upload also clears it.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // isUploadAudio is set just before each upload call, so each response is routed to
                // the voice or the image list.
                if (isUploadAudio) {
                    audioUrl = it.data
                    showVoiceUI()
                } else {
                    repairImageAdapter.addData(
                        RepairImageEntity(
                            tempLocalImage, it.data,
                            tempWatermark
                        )
                    )
                }
            } else {
                toast(it.msg ?: "")
            }
        })
        repairViewModel.repairModel.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // No place extra gives type 2, and any non-empty place gives type 9.
                val type = if (place.isNullOrEmpty()) 2 else 9
                startActivity<OptionSucActivity>(
                    "type" to type,
                    "property" to property,
                    "isTask" to isTask
                )
                if (draft != null) { //删除草稿
                    database.delDraftById(draft?.id ?: 0L)
                    // RESULT_OK lets the screen that opened the draft know it was consumed.
                    setResult(Activity.RESULT_OK)
                }
            } else if (it.status == 102 || it.status == 101 || it.status == 408) {
                toast("无法连接到网络")
                if (draft == null) {
                    database.insertDraft(2, Gson().toJson(params))
                }
            } else {
                // Any other failure shows the server's message and keeps the form open with its
                // input, without a draft.
                toast(it.msg ?: "")
                return@Observer
            }
            // Reached after success or a no-network status.
            finish()
        })
        // Called after the observers are attached, so the level list reaches the picker.
        repairViewModel.queryRepairLevels()
    }

    /**
     * Swaps the record button for the recorded voice row, showing its duration, play icon and
     * re-record link.
     */
    private fun showVoiceUI() {
        tv_voice_duration.text = getString(R.string.audio_duration, audioDuration)
        iv_voice.visibility = View.VISIBLE
        iv_play.visibility = View.VISIBLE
        tv_restart.visibility = View.VISIBLE
        tv_voice.visibility = View.GONE
        tv_voice_duration.visibility = View.VISIBLE
        // Re-record clears audioUrl and audioDuration, so publishing then needs text content
        // unless a new recording is uploaded.
        tv_restart.setOnClickListener {
            tv_voice.setText(R.string.long_press_record)
            iv_voice.visibility = View.GONE
            iv_play.visibility = View.GONE
            tv_restart.visibility = View.GONE
            tv_voice.visibility = View.VISIBLE
            tv_voice_duration.visibility = View.GONE
            audioDuration = ""
            audioUrl = ""
        }
        tv_voice_duration.setOnClickListener {
            // Plays audioUrl, which after an upload is the URL the server returned, and switches
            // the play icon between playing and stopped.
            AudioPlayManager.getInstance().startPlay(
                this@RepairPublicActivity, Uri.parse(
                    audioUrl
                ), object : IAudioPlayListener {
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
    }

    override fun getLayoutResId(): Int = R.layout.activity_repair_public
    /**
     * Sends clicks on the form's controls by view id. Only the publish branch sends a request.
     */
    fun onRepairPublicViewClick(view: View) {
        when (view.id) {
            R.id.iv_add_photo -> { //选择图片
                // The picker is opened for the remaining slots. For example, with 3 images it
                // allows 7 more.
                if (repairImageAdapter.data.size < 10) {
                    showImagePicker(10 - repairImageAdapter.data.size)
                } else {
                    toast("最多上传10张")
                }
            }
            R.id.tv_repair_receiver -> { //选择接单人
                startActivityForResult<ManagerReceiverActivity>(
                    requestPickReceiverCode,
                    "propertyId" to (property?.id ?: draft?.content?.propertyId)
                )
            }
            R.id.level_select -> { //选择等级
                levelPicker?.show()
            }
            R.id.tv_repair_type_select -> { //选择类型
                startActivityForResult<TypePickerActivity>(requestPickTypeCode)
            }
            R.id.tv_publish -> { //发布
                // The checks run in order; the first failure shows a toast and returns before any
                // loading or request.
                if (property == null && draft == null) {
                    toast("请选择楼盘")
                    return
                }
                if (edt_place.text.isNullOrEmpty()) {
                    toast("请填写报修地址")
                    return
                }
                if (typeId.isEmpty()) {
                    toast("请选择报修类型")
                    return
                }
                if (levelId.isEmpty()) {
                    toast("请选择报修等级")
                    return
                }
                // At least one of text or uploaded voice is required.
                if (edt_content.text.isNullOrEmpty() && audioUrl.isNullOrEmpty()) {
                    toast("文字说明内容和语音说明必填其一")
                    return
                }
                if (repairImageAdapter.images.isEmpty()) {
                    toast("图片必须上传")
                    return
                }
                // Loading stays visible until the repairModel observer dismisses it.
                showLoading()
                params["classification"] = "2"
                params["type"] = "2"
                params["propertyId"] = property?.id ?: draft?.content?.propertyId ?: ""
                params["repairAddress"] = edt_place.text.toString()
                // These keys are what a saved draft later restores from, where imgs, localImages
                // and watermarks are split on commas.
                params["imgs"] = repairImageAdapter.images.toString()
                params["localImages"] = repairImageAdapter.getLocalImages().toString()
                params["watermarks"] = repairImageAdapter.getWatermarks().toString()
                params["repairLevelId"] = levelId
                params["repairLevel"] = tv_repair_level.text.toString()
                params["repairCategoryId"] = typeId
                params["repairCategory"] = tv_repair_type.text.toString()
                // The search field sends the same address text as repairAddress.
                params["search"] = edt_place.text.toString()
                params["receiverName"] = tv_repair_receiver.text.toString()
                params["receiveId"] = receiverId
                params["receiveUserType"] = receiverType
                // Text and voice keys are added only when there is a value, so the request omits
                // them when empty.
                if (edt_content.text.isNotEmpty()) {
                    params["content"] = edt_content.text.toString()
                }
                if (!audioUrl.isNullOrEmpty()) {
                    params["voice"] = audioUrl ?: ""
                    params["voiceTime"] = audioDuration ?: ""
                }
                repairViewModel.repair(params)
            }
            else -> {
            }
        }
    }

    /**
     * Called with the row chosen in the level picker.
     */
    override fun onRepairLevelPicked(pos: Int) {
        // pos is a row of the picker built from levels, so it indexes the same list; confirmed
        // before the levels came back (or with none), there is nothing to pick.
        if (pos !in levels.indices) return
        levelId = levels[pos].id
        tv_repair_level.text = levels[pos].name
    }

    /**
     * This screen has no visit time, so the callback does nothing.
     */
    override fun onVisitTimePicked(date: String) {

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are told apart by request code; any other code is passed to the image picker
        // helper.
        if (requestCode == requestPickTypeCode) {
            if (resultCode == Activity.RESULT_OK) {
                val entity = data?.getParcelableExtra<TypeEntity>("data")
                entity?.let {
                    tv_repair_type.text = it.name
                    typeId = it.id
                }
            }
        } else if (requestCode == requestPickReceiverCode) {
            if (resultCode == Activity.RESULT_OK) {
                tv_repair_receiver.text = data?.getStringExtra("name")
                receiverId = data?.getStringExtra("receiverId") ?: ""
                // The receiver's type arrives as an int extra and is stored as a string, with "0"
                // when it is missing.
                receiverType = (data?.getIntExtra("typeId", 0) ?: 0).toString()
            }
        } else {
            PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
                // The watermark is the current user's name followed by the formatted current time.
                // It is kept with the local path so the upload response can build the row.
                tempWatermark = "${getUser(this)?.name} ${TimeHelper.formatWatermarkTime()}"
                // Only the first picked image is used from each result.
                tempLocalImage = it.first()
                addWatermark(tempLocalImage, tempWatermark) { watermark ->
                    isUploadAudio = false
                    showLoading()
                    // "2" is the upload kind used for images; audio below uses "3".
                    repairViewModel.upload("file", watermark, "2")
                }
            }
        }
    }

    /**
     * Stores the duration in seconds as a string for display and publish, then uploads the
     * recorded file's path.
     */
    override fun onAudioRecordFinish(audioPath: Uri, duration: Int) {
        audioDuration = duration.toString()
        isUploadAudio = true
        localAudioUrl = audioPath.path
        showLoading()
        repairViewModel.upload("file", audioPath.path ?: "", "3")
    }
}
