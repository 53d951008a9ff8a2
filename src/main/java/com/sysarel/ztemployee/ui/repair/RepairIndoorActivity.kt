/*
 * Runs the form for filing an indoor repair request: it can restore a saved draft, let the user
 * pick a house, repair type, receiver, level and visit time, and collect photos and an optional
 * voice note. Pickers return through onActivityResult, and network calls go through
 * RepairViewModel, whose LiveData observers update the form. The observers are registered in
 * onCreate before the repair levels are queried. Uploads share temporary state held in the base
 * class: the upload-audio flag and the temporary image and watermark are set before each upload so
 * the upload observer knows what the returned URL belongs to. Submitting fills the inherited
 * params map; a network failure saves that map as a draft.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.audio.view.RecordAudioButton
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.ui.RepairAbsActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.DraftEntity
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.LevelEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.extension.database
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Builds on RepairAbsActivity, which holds the shared form state (type, level and receiver ids,
 * audio, temporary image, params) and the record, time and level pickers; this class supplies the
 * views and the indoor-specific flow.
 */
class RepairIndoorActivity : RepairAbsActivity() {

    /**
     * Non-null only when the screen was opened to resume a draft. It decides whether a successful
     * submit deletes a draft and whether a network failure inserts a new one.
     */
    private var draft: DraftEntity? = null
    private val repairImageAdapter by lazy {
        RepairImageAdapter()
    }

    override fun getRecordView(): RecordAudioButton {
        return findViewById(R.id.tv_voice)
    }

    override fun getPopWindowDropView(): View {
        return findViewById(R.id.ll_content)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_indoor
    }

    /**
     * Used only to route the house picker's result in onActivityResult. The type and receiver
     * codes come from the base class, and any other code is passed to PictureSelectorHelper.
     */
    private val requestPickHouseCode = 16
    /**
     * Can be null, for example when resuming a draft, so propertyId falls back to the draft's
     * value wherever it is needed.
     */
    private val property by lazy {
        intent.getParcelableExtra<PropertyEntity?>("property")
    }
    private val repairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }
    /**
     * Kept in the same order as the names given to the level picker, so a picked position indexes
     * straight into this list.
     */
    private val levels = ArrayList<LevelEntity>()
    /**
     * 1 means the picker's fixed "as soon as possible" option was chosen; 0 means a specific time
     * from getVisitTime() applies.
     */
    private var expect = 1
    /**
     * Set from a house-picker result or from a draft's repairObjectId. It is sent as
     * repairObjectId and passed to the receiver picker.
     */
    private var houseId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_images).run {
            adapter = repairImageAdapter
            layoutManager = LinearLayoutManager(this@RepairIndoorActivity)
        }
        // Everything below restores the form from this draft before the observers are registered.
        draft = intent.getParcelableExtra("draft")
        // Restore the form from a saved draft
        draft?.run {
            findViewById<TextView>(R.id.tv_house_title).text = content?.houses
            findViewById<EditText>(R.id.tv_custom_name).setText(content?.repairUser)
            findViewById<EditText>(R.id.tv_custom_tel).setText(content?.repairPhone)
            findViewById<TextView>(R.id.tv_repair_type).text = content?.repairCategory
            setTypeId(content?.repairCategoryId ?: "")
            setReceiverId(content?.receiverId ?: "")
            setReceiverType(content?.receiveUserType ?: "")
            findViewById<TextView>(R.id.tv_repair_receiver).text = content?.receiverName ?: ""
            findViewById<TextView>(R.id.tv_repair_level).text = content?.repairLevel
            setLevelId(content?.repairLevelId ?: "")
            houseId = content?.repairObjectId ?: ""
            expect = content?.expect ?: 1
            setAudioDuration(content?.voiceTime)
            setAudioUrl(content?.voice)
            // Playback controls appear only when the draft carried a voice URL; otherwise the
            // record button stays visible.
            if (!getAudioUrl().isNullOrEmpty()) {
                showVoiceUI()
            }
            // Example: a draft with expect 0 shows its expectTime formatted by TimeHelper, while
            // expect 1 shows the fixed label.
            findViewById<TextView>(R.id.tv_visit_time).text =
                if (expect == 1) "尽快上门" else TimeHelper.formatVisitTime2(content?.expectTime)
            findViewById<EditText>(R.id.edt_content).setText(content?.content)
            // Inside run, this refers to the imgs string itself. That matters in the single-image
            // branch below, where this is the whole URL.
            content?.imgs.run {
                if (!isNullOrEmpty()) {
                    // With several images, imgs, localImages and watermarks are comma-separated
                    // lists matched by index. Example: "a,b" with local "x,y" gives entities (x,a)
                    // and (y,b).
                    if (content?.imgs!!.contains(",")) {
                        val images = content?.imgs!!.split(",")
                        val localImages = content?.localImages!!.split(",")
                        val watermarks = content?.watermarks!!.split(",")
                        val imageEntities = ArrayList<RepairImageEntity>()
                        images.forEachIndexed { index, s ->
                            imageEntities.add(RepairImageEntity(localImages[index], s, watermarks[index]))
                        }
                        repairImageAdapter.setNewData(imageEntities)
                    } else {
                        val localImage = content?.localImages
                        val watermark = content?.watermarks
                        repairImageAdapter.setNewData(
                            arrayListOf(
                                RepairImageEntity(
                                    localImage,
                                    this,
                                    watermark
                                )
                            )
                        )
                    }
                }

            }

        }
        // Fires after a house is picked. It fills the customer name and phone from the owner
        // record, replacing whatever was typed.
        repairViewModel.ownerModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                findViewById<EditText>(R.id.tv_custom_name).setText(it.data?.name)
                findViewById<EditText>(R.id.tv_custom_tel).setText(it.data?.phone)
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        // The level list is refreshed wholesale on each successful response. On failure the old
        // list and picker items stay as they were.
        repairViewModel.levelModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                levels.clear()
                levels.addAll(it.data ?: listOf())
                getLevelPicker()?.setPicker(levels.map { it.name })
            }
        })
        // One LiveData serves both audio and image uploads. isUploadAudio(), set just before each
        // upload starts, decides whether the returned URL becomes the voice note or a new image
        // row.
        repairViewModel.uploadModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                if (isUploadAudio()) {
                    setAudioUrl(it.data)
                    showVoiceUI()
                } else {
                    // The image row pairs the server URL with the local path and watermark stored
                    // before the upload, so those temporaries must not change while an upload is
                    // in flight.
                    repairImageAdapter.addData(
                        RepairImageEntity(
                            getTempLocalImage(),
                            it.data,
                            getTempWatermark()
                        )
                    )
                }
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // Handles the submit result. Success opens the success screen with type 1.
        repairViewModel.repairModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                startActivity<OptionSucActivity>("type" to 1)
                // A resumed draft is deleted once submitted. RESULT_OK tells the caller the draft
                // list changed.
                if (draft != null) {
                    database.delDraftById(draft?.id ?: 0L)
                    setResult(Activity.RESULT_OK)
                }
            } else if (it.status == 102 || it.status == 101 || it.status == 408) {
                // No network: keep the request as a draft
                Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show()
                // When resuming, the existing draft is left in place rather than duplicated. A new
                // draft of kind 1 stores the params JSON.
                if (draft == null) {
                    database.insertDraft(1, Gson().toJson(params))
                }
            } else {
                // Any other failure shows the server's message and keeps the form open with its
                // input.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            // The screen closes after a success or a network failure, which keeps the input as a
            // draft.
            finish()
        })
        // Called after the level observer is attached so the response is delivered to it.
        repairViewModel.queryRepairLevels()
    }


    /**
     * Switches the voice area from recording mode to playback mode and rebinds the restart and
     * play listeners each time it is called.
     */
    private fun showVoiceUI() {
        findViewById<TextView>(R.id.tv_voice_duration).text =
            getString(R.string.audio_duration, getAudioDuration())
        findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_restart).visibility = View.VISIBLE
        findViewById<RecordAudioButton>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice_duration).visibility = View.VISIBLE
        // Restart returns to recording mode and clears the URL and duration. A later submit then
        // needs the text content instead, and no voice fields are added to params.
        findViewById<TextView>(R.id.tv_restart).setOnClickListener {
            findViewById<RecordAudioButton>(R.id.tv_voice).setText(R.string.long_press_record)
            findViewById<ImageView>(R.id.iv_voice).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
            findViewById<TextView>(R.id.tv_restart).visibility = View.GONE
            findViewById<RecordAudioButton>(R.id.tv_voice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_voice_duration).visibility = View.GONE
            setAudioDuration("")
            setAudioUrl("")
        }
        // Plays the current audio URL through the shared AudioPlayManager and swaps the play icon
        // on start, stop and completion.
        findViewById<TextView>(R.id.tv_voice_duration).setOnClickListener {
            val audioPlayManager = AudioPlayManager.getInstance()
            audioPlayManager.startPlay(
                this@RepairIndoorActivity,
                Uri.parse(getAudioUrl()),
                object : IAudioPlayListener {
                    override fun onStart(uri: Uri) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_suspend)
                    }

                    override fun onStop(uri: Uri) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                    }

                    override fun onComplete(uri: Uri) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                    }
                })
        }
    }


    /**
     * Dispatches clicks by view id. Several branches use a non-empty house title as the test for
     * whether a house has been chosen.
     */
    fun onRepairIndoorViewClick(view: View) {
        when (view.id) {
            R.id.iv_repair_add_image -> {
                if (findViewById<TextView>(R.id.tv_house_title).text.isNotEmpty()) {
                    // Caps photos at 10 in total. Example: with 7 already added, the picker is
                    // asked for at most 3.
                    if (repairImageAdapter.data.size < 10) {
                        showImagePicker(10 - repairImageAdapter.data.size)
                    } else {
                        Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "请先选择房屋", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ll_visit_time -> {
                getTimePicker()?.show()
            }
            R.id.ll_repair_level -> {
                getLevelPicker()?.show()
            }
            R.id.ll_repair_type -> {
                startActivityForResult<TypePickerActivity>(requestPickTypeCode)
            }
            R.id.ll_pick_house -> {
                // The house picker needs the property's data type, id and name, so without a
                // property it cannot open.
                if (property != null) {
                    startActivityForResult<HousePickerActivity>(
                        requestPickHouseCode, "data" to SimpleMapEntity(
                            property!!.dataType, property!!.id, property!!.name, "", ""
                        )
                    )
                } else {
                    Toast.makeText(this, "请先选择楼盘", Toast.LENGTH_SHORT).show()
                }

            }
            R.id.ll_receiver -> {
                if (findViewById<TextView>(R.id.tv_house_title).text.isNotEmpty()) {
                    // The receiver list is scoped by house and property; propertyId falls back to
                    // the draft's value when no property was passed in.
                    startActivityForResult<IndoorRepairReceiverActivity>(
                        requestPickReceiverCode, "houseId" to houseId,
                        "propertyId" to (property?.id ?: draft?.content?.propertyId)
                    )
                } else {
                    Toast.makeText(this, "请先选择房屋", Toast.LENGTH_SHORT).show()
                }
            }
            // Checks run in a fixed order, and the first failure shows its message and stops, so
            // only one problem is reported per tap.
            R.id.btn_commit -> {
                if (findViewById<TextView>(R.id.tv_house_title).text.isEmpty()) {
                    Toast.makeText(this, "请选择房屋", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.tv_custom_name).text.isEmpty()) {
                    Toast.makeText(this, "请填写客户姓名", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.tv_custom_tel).text.isEmpty()) {
                    Toast.makeText(this, "请填写客户电话", Toast.LENGTH_SHORT).show()
                    return
                }
                if (getTypeId().isEmpty()) {
                    Toast.makeText(this, "请选择报修类型", Toast.LENGTH_SHORT).show()
                    return
                }
                if (getLevelId().isEmpty()) {
                    Toast.makeText(this, "请选择报修等级", Toast.LENGTH_SHORT).show()
                    return
                }
                // At least one of text content or a voice note must be present; either one alone
                // passes.
                if (findViewById<EditText>(R.id.edt_content)
                        .text.isNullOrEmpty() && getAudioUrl().isNullOrEmpty()
                ) {
                    Toast.makeText(this, "文字说明内容和语音说明必填其一", Toast.LENGTH_SHORT).show()
                    return
                }
                if (repairImageAdapter.images.isEmpty()) {
                    Toast.makeText(this, "图片必须上传", Toast.LENGTH_SHORT).show()
                    return
                }
                showLoading()
                // params is the base class's map. It is filled here, sent by repair(), and saved
                // as a draft JSON on network failure.
                params["classification"] = "1"
                params["repairObjectId"] = houseId
                params["houses"] = findViewById<TextView>(R.id.tv_house_title).text.toString()
                params["repairPhone"] = findViewById<EditText>(R.id.tv_custom_tel).text.toString()
                params["repairUser"] = findViewById<EditText>(R.id.tv_custom_name).text.toString()
                params["type"] = "2"
                // Falls back first to the draft's propertyId, then to an empty string.
                params["propertyId"] = property?.id ?: draft?.content?.propertyId ?: ""
                params["expectTime"] = getVisitTime()
                // The image, local-path and watermark lists are stringified the same way, so their
                // entries stay aligned by position.
                params["imgs"] = repairImageAdapter.images.toString()
                params["localImages"] = repairImageAdapter.getLocalImages().toString()
                params["watermarks"] = repairImageAdapter.getWatermarks().toString()
                params["expect"] = expect.toString()
                params["repairLevelId"] = getLevelId()
                params["repairLevel"] = findViewById<TextView>(R.id.tv_repair_level).text.toString()
                params["repairCategoryId"] = getTypeId()
                params["repairCategory"] = findViewById<TextView>(R.id.tv_repair_type).text.toString()
                params["receiverName"] = findViewById<TextView>(R.id.tv_repair_receiver).text.toString()
                params["receiveId"] = getReceiverId()
                params["receiveUserType"] = getReceiverType()

                // Content and voice keys are added only when present, so a request can carry
                // either one or both.
                if (findViewById<EditText>(R.id.edt_content).text.isNotEmpty()) {
                    params["content"] = findViewById<EditText>(R.id.edt_content).text.toString()
                }
                if (!this.getAudioUrl().isNullOrEmpty()) {
                    params["voice"] = this.getAudioUrl() ?: ""
                    params["voiceTime"] = this.getAudioDuration() ?: ""
                }

                repairViewModel.repair(this.params)
            }
        }
    }


    /**
     * Stores the duration as a string and marks the next upload as audio, then uploads the file
     * with kind "3". The upload observer then sets the URL and shows the playback UI.
     */
    override fun onAudioRecordFinish(audioPath: Uri, duration: Int) {
        setAudioDuration(duration.toString())
        setUploadAudio(true)
        setLocalAudioUrl(audioPath.path)
        showLoading()
        repairViewModel.upload("file", audioPath.path ?: "", "3")
    }

    override fun onVisitTimePicked(date: String) {
        // Any picked value other than the fixed label counts as a specific time, setting expect to
        // 0.
        expect = if (date == "尽快上门") 1 else 0
        findViewById<TextView>(R.id.tv_visit_time).text = date
    }

    override fun onRepairLevelPicked(pos: Int) {
        // Confirmed before the levels came back (or with none): there is nothing to pick.
        if (pos !in levels.indices) return
        this.setLevelId(levels[pos].id)
        findViewById<TextView>(R.id.tv_repair_level).text = levels[pos].name
    }

    /**
     * Routes each picker result by request code, and only results with RESULT_OK update the form.
     * Unrecognised codes are treated as image-picker results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPickHouseCode) {
            if (resultCode == Activity.RESULT_OK) {
                val ent = data?.getParcelableExtra<HouseInfoEntity?>("data")
                if (ent != null) {
                    findViewById<TextView>(R.id.tv_house_title).text = ent.buildingStr
                    houseId = ent.data.id
                    showLoading()
                    repairViewModel.queryOwnerById(ent.data.id)
                }
            }
        } else if (requestCode == requestPickTypeCode) {
            if (resultCode == Activity.RESULT_OK) {
                val ent = data?.getParcelableExtra<TypeEntity?>("data")
                if (ent != null) {
                    findViewById<TextView>(R.id.tv_repair_type).text = ent.name
                    setTypeId(ent.id)
                }
            }
        } else if (requestCode == requestPickReceiverCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing name clears the receiver label. The id falls back to an empty string
                // and the type to "0".
                findViewById<TextView>(R.id.tv_repair_receiver).text = data?.getStringExtra("name")
                setReceiverId(data?.getStringExtra("receiverId") ?: "")
                setReceiverType((data?.getIntExtra("typeId", 0) ?: 0).toString())
            }
        } else {
            // Only the first picked image is used per result. It is watermarked, then uploaded.
            PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
                // The watermark text is the house title, the user's name and the current time,
                // joined by spaces.
                this.setTempWatermark(
                    "${findViewById<TextView>(R.id.tv_house_title).text} ${getUser(this)?.name} ${TimeHelper.formatWatermarkTime()}"
                )
                this.setTempLocalImage(it.first())
                // The callback receives the watermarked file path, which is the file actually
                // uploaded. The temporary local image keeps the unwatermarked path.
                addWatermark(
                    getTempLocalImage(),
                    getTempWatermark()
                ) {
                    // The flag is cleared before the upload so the upload observer adds an image
                    // row instead of treating the URL as audio.
                    this.setUploadAudio(false)
                    showLoading()
                    repairViewModel.upload(
                        "file",
                        it,
                        "2"
                    )
                }
            }
        }
    }
}
