/*
 * Runs the screen that reports a broken device for repair. It fills the form from a saved draft or
 * from the device passed in, loads repair levels, uploads voice notes and watermarked photos, and
 * then submits the report. onCreate first restores the fields. It then registers three observers
 * on RepairViewModel, one each for the level list, uploads and the submit result, and finally
 * requests the levels. The click handler validates the form in a fixed order and fills the
 * inherited params map before calling repair. The base class holds the shared audio, type, level
 * and receiver state, plus a flag that tells the single upload observer whether a result is a
 * voice clip or a photo. A successful submit deletes any draft it came from. A network failure
 * saves a first-time report as a draft of type 3. In both cases the screen closes.
 */
package com.sysarel.ztemployee.ui.repair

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
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DraftEntity
import com.sysarel.ztemployee.entity.LevelEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RepairDeviceActivity : RepairAbsActivity() {
    /**
     * This form has no visit time, so the inherited picker callback does nothing.
     */
    override fun onVisitTimePicked(date: String) {
        //ignore
    }

    /**
     * Non-null only when the screen was opened with a "draft" extra. It decides whether the fields
     * are filled from the draft or from device, whether a successful submit deletes a stored
     * draft, and whether a network failure saves a new one.
     */
    private var draft: DraftEntity ?= null
    private val repairImageAdapter by lazy {
        RepairImageAdapter()
    }
    private val repairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }

    /**
     * Holds the levels from the last successful query. A picker position indexes straight into
     * this list, so it must keep the same order as the names passed to setPicker.
     */
    private val levels = ArrayList<LevelEntity>()

    /**
     * The value is only passed on to the success screen when the submit succeeds.
     */
    private val isTask by lazy {//是否来自于工作任务
        intent.getBooleanExtra("isTask", false)
    }

    /**
     * The device chosen for a new report. When a draft is reopened it may be null, and
     * repairObjectId is then sent as an empty string.
     */
    private val device by lazy {
        intent.getParcelableExtra<DeviceBaseInfo>("data")
    }

    /**
     * The project of a new report. When it is absent, the propertyId stored in the draft is used
     * in its place.
     */
    private val property by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun getRecordView(): RecordAudioButton {
        return findViewById(R.id.tv_voice)
    }

    override fun getPopWindowDropView(): View {
        return findViewById(R.id.ll_content)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_device
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_images).apply {
            adapter = repairImageAdapter
            layoutManager = LinearLayoutManager(this@RepairDeviceActivity)
        }
        // The draft is read once here. Every field below is restored from its content instead of
        // from device.
        draft = intent.getParcelableExtra("draft")
        if (draft != null) {//编辑草稿
            findViewById<EditText>(R.id.tv_device_address).setText(draft?.content?.deviceAddress)
            findViewById<EditText>(R.id.tv_device_name).setText(draft?.content?.deviceName)
            findViewById<EditText>(R.id.tv_device_sn).setText(draft?.content?.deviceCode)
            // Device states "0" to "3" are stored as codes and shown as their labels. Any other
            // stored value, such as free text typed before, is shown unchanged.
            findViewById<EditText>(R.id.tv_device_status)
                .setText(when(draft?.content?.deviceState ?: "") {
                    "0" -> { "正常" }
                    "1" -> { "维修中" }
                    "2" -> { "损坏" }
                    "3" -> { "已更换" }
                    else -> draft?.content?.deviceState
                })
            // The visible name and the hidden id are restored together, because the submit check
            // tests only the id and not the label.
            findViewById<TextView>(R.id.tv_repair_type).apply {
                text = draft?.content?.repairCategory
            }.also {
                setTypeId(draft?.content?.repairCategoryId ?: "")
            }
            findViewById<TextView>(R.id.tv_repair_level).apply {
                text = draft?.content?.repairLevel
            }.also {
                setLevelId(draft?.content?.repairLevelId  ?: "")
            }
            findViewById<EditText>(R.id.edt_content).setText(draft?.content?.content)
            // The duration has to be set before showVoiceUI, which formats it into the duration
            // label.
            setAudioDuration(draft?.content?.voiceTime)
            setReceiverId(draft?.content?.receiverId ?: "")
            setReceiverType(draft?.content?.receiveUserType ?: "")
            findViewById<TextView>(R.id.tv_repair_receiver).apply {
                text = draft?.content?.receiverName ?: ""
            }
            setAudioUrl(draft?.content?.voice)
            // The playback controls replace the record button only when the draft holds a voice
            // URL.
            if (!getAudioUrl().isNullOrEmpty()) {
                showVoiceUI()
            }
            if (!draft?.content?.imgs.isNullOrEmpty()) {
                // The draft keeps images as three parallel comma-joined strings. For example, imgs
                // "u1,u2", localImages "p1,p2" and watermarks "w1,w2" rebuild as (p1,u1,w1) and
                // (p2,u2,w2). Index i must exist in all three strings.
                if (draft?.content?.imgs?.contains(",")!!) {
                    val img = draft?.content?.imgs?.split(",")
                    val localImg = draft?.content?.localImages?.split(",")
                    val watermarks = draft?.content?.watermarks?.split(",")
                    val imgList = arrayListOf<RepairImageEntity>()
                    img?.forEachIndexed { index, s ->
                        imgList.add(
                            RepairImageEntity(
                                localImg!![index],
                                s,
                                watermarks!![index]
                            )
                        )
                    }
                    repairImageAdapter.setNewData(imgList)
                } else {
                    repairImageAdapter.setNewData(arrayListOf(
                        RepairImageEntity(
                            draft?.content?.localImages,
                            draft?.content?.imgs,
                            draft?.content?.watermarks
                        )
                    ))
                }
            }
        } else {
            findViewById<EditText>(R.id.tv_device_address).setText(device?.position)
            findViewById<EditText>(R.id.tv_device_name).setText(device?.name)
            findViewById<EditText>(R.id.tv_device_sn).setText(device?.code)
            findViewById<EditText>(R.id.tv_device_status).setText(device?.state)
        }
        // Each successful level query replaces the list and the picker entries. A failed query
        // leaves the earlier ones in place.
        repairViewModel.levelModel.observe(this, Observer { result ->
            if (result.status == Constants.RESPONSE_OK) {
                levels.clear()
                levels.addAll(result.data ?: listOf())
                getLevelPicker()?.setPicker(levels.map { it.name })
            }
        })
        // One observer serves voice and photo uploads alike. The isUploadAudio flag, set just
        // before each upload call, routes a success either to the voice URL or to a new image
        // entry. A new image entry pairs the returned URL with the temp local path and watermark
        // stored before the upload.
        repairViewModel.uploadModel.observe(this, Observer { result ->
            dismissLoading()
            if (result.status == Constants.RESPONSE_OK) {
                if (isUploadAudio()) {//上传语音附件
                    setAudioUrl(result.data)
                    showVoiceUI()
                } else {//上传照片
                    repairImageAdapter.addData(RepairImageEntity(
                        getTempLocalImage(),
                        result.data,
                        getTempWatermark()
                    ))
                }
            } else {
                Toast.makeText(this, result.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        // The loading indicator started when the report was submitted is dismissed here, whatever
        // the outcome.
        repairViewModel.repairModel.observe(this, Observer { result ->
            dismissLoading()
            if (result.status == Constants.RESPONSE_OK) {
                startActivity<OptionSucActivity>("type" to 3, "isTask" to isTask)
                if (draft != null) {
                    //删除草稿
                    getDatabase(this).delDraftById(draft?.id ?: 0)
                    // Reports to the opening screen that the draft it passed in has been removed.
                    setResult(RESULT_OK)
                }
            } else if (result.status == 102 || result.status == 101 || result.status == 408) {//无网络
                Toast.makeText(this, "无法连接到网络", Toast.LENGTH_SHORT).show()
                // Only a report that did not come from a draft is saved. A reopened draft is
                // neither deleted nor rewritten on this path.
                if (draft == null) {//若是第一次保存，保存草稿
                    // The whole params map built during submit is stored as JSON under draft type
                    // 3.
                    getDatabase(this).insertDraft(3, Gson().toJson(params))
                }
            } else {
                // Any other failure shows the server's message and keeps the form open with its
                // input.
                Toast.makeText(this, result.msg ?: "", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            // The screen closes after a success or a network failure, which keeps the input as a
            // draft.
            finish()
        })
        // Levels are requested once, on creation. Until they arrive the level picker has no
        // entries.
        repairViewModel.queryRepairLevels()
    }

    /**
     * Swaps the voice area from the record button to playback, showing the duration, play and
     * restart controls. The listeners are set again on each call.
     */
    private fun showVoiceUI() {
        findViewById<TextView>(R.id.tv_voice_duration).text =
            getString(R.string.audio_duration, getAudioDuration())
        findViewById<ImageView>(R.id.iv_voice).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_restart).visibility = View.VISIBLE
        findViewById<RecordAudioButton>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice_duration).visibility = View.VISIBLE
        // Restarting clears the URL and duration. The old clip then no longer satisfies the
        // text-or-voice check and is no longer sent.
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
        // Plays whatever getAudioUrl holds, which is the server URL after an upload or the one
        // restored from a draft. The play icon switches on start and switches back on stop or
        // completion.
        findViewById<TextView>(R.id.tv_voice_duration).setOnClickListener {
            AudioPlayManager
                .getInstance()
                .startPlay(this, Uri.parse(getAudioUrl()), object : IAudioPlayListener {
                    override fun onStart(uri: Uri?) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_suspend)
                    }
                    override fun onStop(uri: Uri?) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                    }

                    override fun onComplete(uri: Uri?) {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.voice_play)
                    }
                })
        }
    }


    /**
     * Dispatches on the id of the clicked view.
     */
    fun onRepairDeviceViewClick(view: View) {
        when(view.id) {
            R.id.tv_repair_level -> {//维修等级
                getLevelPicker()?.show()
            }
            R.id.tv_repair_type -> {//维修类型
                startActivityForResult<TypePickerActivity>(requestPickTypeCode)
            }
            R.id.tv_add_image -> {//添加图片
                // At most ten images are allowed, so the picker is asked only for the remaining
                // slots. For example, with 7 images added it allows up to 3 more.
                if (repairImageAdapter.data.size < 10) {
                    showImagePicker(10 - repairImageAdapter.data.size)
                } else {
                    Toast.makeText(this, "最多上传10张", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tv_repair_receiver -> {
                // A reopened draft has no "property" extra; the draft's project is used then.
                startActivityForResult<DeviceRepairReceiverActivity>(requestPickReceiverCode,
                    Pair("propertyId", property?.id ?: draft?.content?.propertyId))
            }
            R.id.tv_report -> {//提报
                // The checks run top to bottom. The first failing check shows its message and
                // returns, so nothing is sent. Either text or voice satisfies the content check,
                // but at least one image is always required.
                when {
                    findViewById<EditText>(R.id.tv_device_address).text.isNullOrEmpty() -> {
                        Toast.makeText(this, "请填写设备位置", Toast.LENGTH_SHORT).show()
                        return
                    }
                    findViewById<EditText>(R.id.tv_device_name).text.isNullOrEmpty() -> {
                        Toast.makeText(this, "请填写设备名称", Toast.LENGTH_SHORT).show()
                        return
                    }
                    findViewById<EditText>(R.id.tv_device_sn).text.isNullOrEmpty() -> {
                        Toast.makeText(this, "请填写设备编码", Toast.LENGTH_SHORT).show()
                        return
                    }
                    findViewById<EditText>(R.id.tv_device_status).text.isNullOrEmpty() -> {
                        Toast.makeText(this, "请填写设备巡检状态", Toast.LENGTH_SHORT).show()
                        return
                    }
                    getTypeId().isEmpty() -> {
                        Toast.makeText(this, "请选择报修类型", Toast.LENGTH_SHORT).show()
                        return
                    }
                    getLevelId().isEmpty() -> {
                        Toast.makeText(this, "请选择报修等级", Toast.LENGTH_SHORT).show()
                        return
                    }
                    (findViewById<EditText>(R.id.edt_content).text.isNullOrEmpty()
                            && getAudioUrl().isNullOrEmpty()) -> {
                        Toast.makeText(this, "文字说明内容和语音说明必填其一",
                            Toast.LENGTH_SHORT).show()
                        return
                    }
                    repairImageAdapter.images.isEmpty() -> {
                        Toast.makeText(this, "图片必须上传", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // params is the inherited map and keeps its keys between attempts. It is also what
                // a network failure saves as a draft.
                showLoading()
                params["classification"] = "3"
                params["type"] = "2"
                // The project comes from the intent, then from the draft, and is otherwise an
                // empty string.
                params["propertyId"] = property?.id ?: draft?.content?.propertyId ?: ""
                params["deviceAddress"] = findViewById<EditText>(R.id.tv_device_address).text.toString()
                params["deviceCode"] = findViewById<EditText>(R.id.tv_device_sn).text.toString()
                params["deviceName"] = findViewById<EditText>(R.id.tv_device_name).text.toString()
                params["deviceState"] = findViewById<EditText>(R.id.tv_device_status).text.toString()
                params["repairObjectId"] = device?.id ?: ""
                params["imgs"] = repairImageAdapter.images.toString()
                params["localImages"] = repairImageAdapter.getLocalImages().toString()
                params["watermarks"] = repairImageAdapter.getWatermarks().toString()
                params["repairLevelId"] = getLevelId()
                params["repairLevel"] = findViewById<TextView>(R.id.tv_repair_level).text.toString()
                params["repairCategoryId"] = getTypeId()
                params["repairCategory"] = findViewById<TextView>(R.id.tv_repair_type).text.toString()
                params["receiverName"] = findViewById<TextView>(R.id.tv_repair_receiver).text.toString()
                // The receiver id and type are set by the receiver picker result or restored from
                // the draft.
                params["receiveId"] = getReceiverId()
                params["receiveUserType"] = getReceiverType()
                // content, voice and voiceTime are set only when present.
                if (findViewById<EditText>(R.id.edt_content).text.isNotEmpty()) {
                    params["content"] = findViewById<EditText>(R.id.edt_content).text.toString()
                }
                if (!getAudioUrl().isNullOrEmpty()) {
                    params["voice"] = getAudioUrl() ?: ""
                    params["voiceTime"] = getAudioDuration() ?: ""
                }
                repairViewModel.repair(params)
            }
        }
    }

    /**
     * The duration arrives as an Int and is stored as a string. The flag is set to true before the
     * upload so that the upload observer treats the returned URL as the voice clip.
     */
    override fun onAudioRecordFinish(audioPath: Uri, duration: Int) {
        setAudioDuration(duration.toString())
        setUploadAudio(true)
        setLocalAudioUrl(audioPath.path)
        showLoading()
        //上传
        repairViewModel.upload("file", audioPath.path ?: "", "3")
    }

    override fun onRepairLevelPicked(pos: Int) {
        // Confirmed before the levels came back (or with none): there is nothing to pick.
        if (pos !in levels.indices) return
        setLevelId(levels[pos].id)
        findViewById<TextView>(R.id.tv_repair_level).apply {
            text = levels[pos].name
        }
    }

    /**
     * The type picker and the receiver picker each have their own request code. Any other request
     * code goes to the picture selector helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPickTypeCode) {//选择报修类型
            when(resultCode) {
                RESULT_OK -> {
                    // A cancel, or a result without an entity, keeps the earlier type.
                    val typeEntity = data?.getParcelableExtra<TypeEntity>("data")
                    if (typeEntity != null) {
                        findViewById<TextView>(R.id.tv_repair_type).apply {
                            text = typeEntity.name
                        }
                        setTypeId(typeEntity.id)
                    }
                }
            }
        } else if (requestCode == requestPickReceiverCode) {//选择维修人员
            when(resultCode) {
                RESULT_OK -> {
                    findViewById<TextView>(R.id.tv_repair_receiver).apply {
                        text = data?.getStringExtra("name")
                    }
                    setReceiverId(data?.getStringExtra("receiverId") ?: "")
                    // A missing "typeId" extra reads as 0 and is stored as the string "0".
                    setReceiverType((data?.getIntExtra("typeId", 0) ?: 0).toString())
                }
            }
        } else {//选择图片
            PictureSelectorHelper.onPickResult(requestCode, resultCode, data) { photos ->
                val watermark = getUser(this@RepairDeviceActivity)?.name + ' ' +
                    TimeHelper.formatWatermarkTime()
                setTempWatermark(watermark)
                // The first photo returned is the one kept as the temp local image and sent for
                // watermarking.
                setTempLocalImage(photos.first())
                // The callback receives the path of the watermarked file. The flag is set to false
                // so that the upload observer adds a photo entry using the temp values stored
                // above.
                addWatermark(photos[0], watermark) { watermarkPath ->
                    setUploadAudio(false)
                    showLoading()
                    repairViewModel.upload("file", watermarkPath, "2")
                }
            }
        }
    }
}
