/*
 * Base screen for repair forms: it builds a visit-time picker and a level picker, asks for audio
 * and storage permissions, links a hold-to-record button to the shared AudioRecordManager, and
 * offers watermarking and image-picking helpers. onCreate builds both pickers, then
 * checkPermission enables or disables the record button, then initVoice routes button gestures to
 * the manager and manager events to a popup and to onAudioRecordFinish. Subclasses supply the
 * views, react through the abstract hooks, and read the picked time, audio path and duration
 * through the protected accessors. Background work is tracked in disposables, which onDestroy
 * clears along with the manager's listener.
 */
package com.sysarel.zhongtian.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.audio.AudioRecordManager
import com.sysarel.zhongtian.audio.IAudioRecordListener
import com.sysarel.zhongtian.audio.view.RecordAudioButton
import com.sysarel.zhongtian.audio.view.RecordVoicePopWindow
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.helper.FileHelper
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.helper.WatermarkHelper

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class RepairAbsActivity : BaseActivity() {

    /**
     * Holds the watermark subscriptions; cleared in onDestroy so a late result does not reach its
     * callback after the screen is gone.
     */
    val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Receives the label part of the chosen visit-time entry, after visitTime has already been
     * updated from the same entry.
     */
    abstract fun onVisitTimePicked(date: String)

    /**
     * Receives only the selected index; this class never sets levelId itself.
     */
    abstract fun onRepairLevelPicked(pos: Int)

    private var mRecordVoicePopWindow: RecordVoicePopWindow? = null

    /**
     * Anchor below which the recording popup is shown each time the tip view is initialised.
     */
    abstract fun getPopWindowDropView(): View

    /**
     * Only the ones not yet granted are requested, in checkPermission.
     */
    private val checkPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Matched in onRequestPermissionsResult; it differs from the 0x11 and 0x12 codes below.
     */
    private val requestPermissionCode = 1

    /**
     * Each entry is split on "|": the part before is shown in the wheel, and the part after is
     * parsed as a Long by the select listener, so every entry needs both parts.
     */
    private val times by lazy { TimeHelper.createVisitTime() }

    @JvmField protected var levelId: String = ""

    @JvmField protected var typeId: String = ""

    /**
     * Set from the recorded file's path in onFinish; audioUrl is separate and is never set in this
     * class.
     */
    @JvmField protected var localAudioUrl: String? = null

    @JvmField protected var audioUrl: String? = null

    /**
     * Duration as text, so a recorded duration of 12 is stored as "12".
     */
    @JvmField protected var audioDuration: String? = null

    /**
     * Called after localAudioUrl and audioDuration are stored, so the hook can already read them.
     */
    abstract fun onAudioRecordFinish(audioPath: Uri, duration: Int)

    /**
     * Called from onCreate, so it must return a ready view by then.
     */
    abstract fun getRecordView(): RecordAudioButton

    private var timePicker: OptionsPickerView<String>? = null

    @JvmField protected var levelPicker: OptionsPickerView<String>? = null

    protected fun getTimePicker(): OptionsPickerView<String>? = timePicker
    protected fun setTimePicker(picker: OptionsPickerView<String>?) {
        this.timePicker = picker
    }

    protected fun getLevelPicker(): OptionsPickerView<String>? = levelPicker
    protected fun setLevelPicker(picker: OptionsPickerView<String>?) {
        this.levelPicker = picker
    }

    protected fun getLevelId() = levelId

    protected fun setLevelId(id: String) {
        this.levelId = id
    }

    protected fun getTypeId() = typeId
    protected fun setTypeId(id: String) {
        this.typeId = id
    }

    protected fun getLocalAudioUrl() = localAudioUrl

    protected fun setLocalAudioUrl(url: String?) {
        this.localAudioUrl = url
    }

    fun getAudioUrl() = audioUrl

    protected fun setAudioUrl(url: String?) {
        this.audioUrl = url
    }

    protected fun getAudioDuration() = audioDuration

    protected fun setAudioDuration(time: String?) {
        this.audioDuration = time
    }

    @JvmField protected var isUploadAudio = false

    protected fun isUploadAudio() = isUploadAudio

    fun setUploadAudio(upload: Boolean) {
        isUploadAudio = upload
    }

    protected val requestPickTypeCode = 0x11

    protected val requestPickReceiverCode = 0x12

    /**
     * Shared map for subclasses; nothing in this class writes to it.
     */
    protected val params = HashMap<String, String>()

    /**
     * Starts at the current time so a value exists even if the picker is never used.
     */
    private var visitTime: String = TimeHelper.formatVisitTime(System.currentTimeMillis())

    protected fun getVisitTime() = visitTime

    protected fun setVisitTime(value: String) {
        this.visitTime = value
    }

    @JvmField var tempLocalImage = ""

    @JvmField var tempWatermark = ""

    fun getTempLocalImage() = tempLocalImage
    fun setTempLocalImage(path: String) { tempLocalImage = path }
    fun getTempWatermark() = tempWatermark
    fun setTempWatermark(text: String) { tempWatermark = text }

    @JvmField protected var receiverId = ""

    protected fun getReceiverId() = receiverId

    protected fun setReceiverId(id: String) {
        this.receiverId = id
    }

    @JvmField protected var receiverType = ""

    protected fun getReceiverType() = receiverType

    protected fun setReceiverType(type: String) {
        this.receiverType = type
    }

    /**
     * Both pickers are built first; checkPermission and initVoice then call getRecordView, so the
     * subclass's views must exist before this method reaches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        timePicker = PickerHelper.buildVisitTimePicker(this, listener = object :
            OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // With an entry such as "A|5000", date becomes ["A", "5000"]; 5000 is formatted
                // into visitTime and "A" goes to the hook.
                val date = times[options1].split("|")

                visitTime = TimeHelper.formatVisitTime(date[1].toLong())

                onVisitTimePicked(date.first())
            }
        }) {
            // This layout block replaces the picker's own confirm handling: returnData pushes the
            // current selection to the listener above, and only then does the picker close.
            val tvTitle = it.findViewById<TextView>(R.id.tv_title)
            tvTitle.setText(R.string.hope_visit_time)
            it.findViewById<View>(R.id.tv_confirm).setOnClickListener {
                timePicker?.returnData()
                timePicker?.dismiss()
            }
        }
        // The wheel shows only the labels, in the same order as times, so options1 indexes times
        // directly.
        timePicker?.setPicker(times.map {
            it.split("|").first()
        })

        // Reuses the visit-time builder with its own title; no option list is set here, and only
        // the index reaches onRepairLevelPicked.
        levelPicker =
            PickerHelper.buildVisitTimePicker(this,
                listener = object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        onRepairLevelPicked(options1)
                    }
                }) {
                val tvTitle = it.findViewById<TextView>(R.id.tv_title)
                tvTitle.setText(R.string.repair_level)
                it.findViewById<View>(R.id.tv_confirm).setOnClickListener {

                    levelPicker?.returnData()
                    levelPicker?.dismiss()
                }
            }

        checkPermission()

        initVoice()
    }

    /**
     * Disables the record button while any permission is still missing; onRequestPermissionsResult
     * then decides whether it is enabled.
     */
    private fun checkPermission() {
        val permissions = ArrayList<String>()
        checkPermissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(it)
            }
        }
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissions.toTypedArray(),
                requestPermissionCode
            )
            getRecordView().setTouchable(false)
        } else {
            getRecordView().setTouchable(true)
        }
    }

    /**
     * Decodes the image at path, draws content onto it and saves the result to a new file from
     * FileHelper, all on the io scheduler; callback then runs on the main thread with the new
     * path. Any error shows a toast instead, and callback is not called.
     */
    fun addWatermark(path: String, content: String, callback: (filepath: String) -> Unit) {
        // The emitted value is unused; it only starts the chain so the work inside map runs on the
        // io thread.
        Observable.just("").map {
            val bitmap = WatermarkHelper.addTextWatermark(
                BitmapFactory.decodeFile(path),
                content,
                25,
                -1,
                80f,
                50f,
                false,
                true
            )
            val filepath = FileHelper.makeImageUrl(this)
            WatermarkHelper.saveBitmap(filepath, bitmap)
            filepath
        }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    // Registered so onDestroy can dispose it.
                    disposables.add(d)
                }

                override fun onNext(t: String) {
                    callback(t)
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(this@RepairAbsActivity, e.localizedMessage ?: "", Toast.LENGTH_SHORT).show()
                }

            })
    }

    /**
     * 显示照片选择器
     * @param isSingle: 是否单选
     */
    protected fun showImagePicker(max: Int, isSingle: Boolean = true) {
        // Choice 0 opens the camera and 1 the gallery; any other value does nothing. max is used
        // only when isSingle is false.
        val dialog = ImagePickerDialog.newInstance()
        dialog.setCallback { t: Int ->
            when (t) {
                0 -> PictureSelectorHelper.takePicture(this@RepairAbsActivity)
                1 -> if (!isSingle) {
                    PictureSelectorHelper.pickMultipleImage(this@RepairAbsActivity, max)
                } else {
                    PictureSelectorHelper.pickSingleImage(this@RepairAbsActivity)
                }
            }
        }
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * The manager is a shared instance fetched on each call, not stored in a field.
     */
    private fun initVoice() {
        AudioRecordManager.getInstance(this).setAudioSavePath(FileHelper.makeAudioCacheDir(this).absolutePath)

        AudioRecordManager.getInstance(this).setMaxVoiceDuration(60)
        // Each gesture is forwarded unchanged to the same-named manager call.
        getRecordView().setOnVoiceButtonCallBack(object : RecordAudioButton.OnVoiceButtonCallBack {
            override fun onStartRecord() {
                AudioRecordManager.getInstance(this@RepairAbsActivity).startRecord()
            }

            override fun onStopRecord() {
                AudioRecordManager.getInstance(this@RepairAbsActivity).stopRecord()
            }

            override fun onWillCancelRecord() {
                AudioRecordManager.getInstance(this@RepairAbsActivity).willCancelRecord()
            }

            override fun onContinueRecord() {
                AudioRecordManager.getInstance(this@RepairAbsActivity).continueRecord()
            }
        })

        AudioRecordManager.getInstance(this).setAudioRecordListener(object : IAudioRecordListener {
            override fun onStartRecord() {

            }

            override fun initTipView() {
                // The popup is created once and reused for later recordings.
                if (mRecordVoicePopWindow == null) {
                    mRecordVoicePopWindow = RecordVoicePopWindow(this@RepairAbsActivity)
                }
                mRecordVoicePopWindow?.showAsDropDown(getPopWindowDropView())
            }

            override fun setTimeoutTipView(counter: Int) {
            }

            override fun setRecordingTipView() {
                mRecordVoicePopWindow?.showRecordingTipView()
            }

            override fun setAudioShortTipView() {
                mRecordVoicePopWindow?.showRecordTooShortTipView()
            }

            override fun setCancelTipView() {
            }

            override fun destroyTipView() {
                mRecordVoicePopWindow?.dismiss()
            }

            // Uri.path can be null, which would leave localAudioUrl null.
            override fun onFinish(audioPath: Uri, duration: Int) {
                setLocalAudioUrl(audioPath.path)
                setAudioDuration(duration.toString())
                onAudioRecordFinish(audioPath, duration)
            }

            override fun onAudioDBChanged(db: Int) {
                // 根据分贝值设置录音时的音量动画
                mRecordVoicePopWindow?.updateCurrentVolume(db)
            }
        })
    }

    /**
     * Only the request made with requestPermissionCode is handled; other codes fall through
     * untouched.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestPermissionCode) {
            val temp = ArrayList<Int>()
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    temp.add(it)
                }
            }
            // The button becomes touchable only when results came back and none is a denial; an
            // interrupted request returns none.
            getRecordView().setTouchable(grantResults.isNotEmpty() && temp.isEmpty())
        }
    }

    override fun onDestroy() {
        // Disposes pending watermark work so its callback is not invoked after destruction.
        disposables.clear()
        // The manager outlives this screen, so it lets go of the listener that holds it.
        AudioRecordManager.getInstance(this).setAudioRecordListener(null)
        super.onDestroy()
    }

}
