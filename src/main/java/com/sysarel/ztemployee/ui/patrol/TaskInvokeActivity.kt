/*
 * Shows one patrol task as a list of stations, where the worker fills in check items, attaches
 * watermarked photos, starts repair reports and submits each station. Rows are built in onCreate
 * from the "patrol" intent extra, and the adapter's callbacks drive the rest of the screen. A
 * photo goes from showImagePicker to onActivityResult, then to addWatermark, then to
 * viewModel.upload, and the uploadModel observer hands the returned value to the adapter. A
 * station is submitted through viewModel.performPatrol, and on success the performPatrolModel
 * observer deletes the local task record, opens the success screen and finishes. The current task
 * id is kept in stored strings under "taskId", and other screens are told about task changes by
 * local broadcasts.
 */
package com.sysarel.ztemployee.ui.patrol

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FileHelper
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.helper.WatermarkHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.PatrolStationAdapter
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.StationEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.entity.TaskDraftEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import com.sysarel.ztemployee.ui.viewmodel.PatrolViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlinx.android.synthetic.main.activity_task_invoke.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TaskInvokeActivity : BaseActivity() {
    /**
     * Holds one StationEntity per patrol situation, in the order onCreate adds them; onNewIntent
     * and findPosById read and change these rows by position.
     */
    private val stationAdapter: PatrolStationAdapter by lazy { PatrolStationAdapter() }
    val viewModel: PatrolViewModel by lazy {
        ViewModelProviders.of(this).get(PatrolViewModel::class.java)
    }
    var patrol: PatrolInfoEntity? = null
    var tempLocalImage = ""
    var tempWatermark = ""
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Cleared once a station submission comes back successful.
     */
    private var isSave = true
    /**
     * Request code for TaskActionActivity; onActivityResult checks it first so that screen's
     * result never reaches the picture selector.
     */
    private val requestActionCode = 0x001
    /**
     * Copied from patrol in onCreate; the value "1" blocks the forward button.
     */
    private var apply: String = ""
    private var draft: TaskDraftEntity? = null

    val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    /**
     * Station id from the "data" extra; the row with this id is built with its true flags in
     * onCreate, and the literal "invoke" is also compared against it.
     */
    private val patrolPositionId: String? by lazy {
        intent.getStringExtra("data")
    }

    /**
     * Defaults to 1 when the extra is missing; only 2 sends repair reports through
     * ScannerActivity.
     */
    val type: Int by lazy {
        intent.getIntExtra("type", 1)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_task_invoke
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_station.adapter = stationAdapter
        rv_station.layoutManager = LinearLayoutManager(rv_station.context)
        patrol = intent.getParcelableExtra<PatrolInfoEntity>("patrol")
        apply = patrol?.apply ?: ""
        //打开任务开始主动上报
        val taskId = intent.getStringExtra("taskId") ?: patrol?.id
        if (taskId?.isNotEmpty() == true) {
        }
        if ((draft?.task != null) && patrolPositionId != "invoke") {
            this.patrol = draft?.task
        }
        tv_title.text = patrol?.name
        tv_time.text = "计划时间：${patrol?.planTime}"
        tv_line.text = "巡逻路线：${patrol?.lineName}"
        // Broadcasts action_start_task only when no task id is stored yet, for example when the
        // stored value is empty and taskId is "T1". When one is stored, the new id just overwrites
        // it. A null taskId is stored as an empty string.
        if (getString("taskId", "").isEmpty()) {
            putString("taskId", taskId ?: "")
            LocalBroadcastManager.getInstance(ZTApplication.instance)
                .sendBroadcast(Intent("action_start_task"))
        } else {
            putString("taskId", taskId ?: "")
        }

        // Each patrol situation becomes exactly one adapter row; a null patrolSituation leaves the
        // list empty.
        patrol?.patrolSituation?.forEach { entity ->
            //确保检查项的图片列表不为空
            entity.checkItems?.forEach { item ->
                if (item.imags == null) {
                    item.imags = arrayListOf()
                }
            }
            Log.e(">>>>>", entity.id)
            // A row gets the flagged form when its state is 1 or its id matches patrolPositionId;
            // the sixth and eighth arguments are true only on the id match. For example, state 1
            // with no match gives false, true, false, while an unmatched row with another state
            // gives false, false and the default last argument.
            val item = if (entity.state == 1 || (entity.id == patrolPositionId)) {
                StationEntity(
                    entity,
                    entity.checkItems,
                    entity.id,
                    entity.content,
                    entity.time,
                    entity.id == patrolPositionId,
                    true,
                    entity.id == patrolPositionId
                )
            } else {
                StationEntity(
                    entity,
                    entity.checkItems,
                    entity.id,
                    entity.content,
                    entity.time,
                    false,
                    false
                )
            }
            stationAdapter.addData(item)
        }

        if (draft?.checkItems?.isNotEmpty() == true) {
            try {
                stationAdapter.data.forEachIndexed { index, _ ->
                    draft?.checkItems?.get(index)
                }
                stationAdapter.notifyDataSetChanged()
            } catch (e: Exception) {

            }

        }

        // isUpload picks the action: true means add a photo, false means start a repair report
        // for the place.
        stationAdapter.setUploadCallback { isUpload, place ->
            if (isUpload) {
                showImagePicker()
            } else {
                // The dialog text includes the current time formatted by TimeHelper; only callback
                // position 1 continues to a repair, and any other position does nothing.
                val tips =
                    AlertDialog.newInstance("", "当前位置于${TimeHelper.formatInviteTime(Date())}提交报修申请，是否继续报修", "取消", "继续")
                tips.setCallback { position ->
                    if (position == 1) {
                        // When type is 2 the report starts from the scanner in repair mode;
                        // otherwise RepairPublicActivity opens directly with the place from the
                        // adapter.
                        if (type == 2) {
                            startActivity<ScannerActivity>(
                                "type" to ScannerActivity.SCANNER_TYPE_REPAIR,
                                "isTask" to true,
                                "property" to intent.getParcelableExtra<PropertyEntity>("property")
                            )
                        } else {
                            startActivity<RepairPublicActivity>(
                                "property" to property,
                                "isTask" to true,
                                "place" to place
                            )
                        }

                    }
                }
                tips.showDialog(supportFragmentManager)
            }
        }

        // A station is submitted only when every check item counts as filled. Type 1 needs a
        // non-empty patrolOptionId, type 2 a non-empty result and type 3 a non-empty score. Items
        // of any other resultType never count, so such a station always shows the toast. Example:
        // three items with two filled gives count 2, which is not 3, so nothing is sent.
        stationAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = adapter.data[position] as StationEntity
            var count = 0
            entity.checkItem.forEach {
                var state = false
                when (it.resultType) {
                    1 -> {
                        //gradeSelection
                        state = (it.patrolOptionId)?.isNotEmpty() ?: false
                    }
                    2 -> {
                        //recordContent
                        state = (it.result)?.isNotEmpty() ?: false
                    }
                    3 -> {
                        //gradeFraction
                        state = it.score.isNotEmpty()
                    }
                }
                if (state) {
                    ++count
                }
            }
            if (count != entity.checkItem.size) {
                Toast.makeText(this, "请填完所有检查项", Toast.LENGTH_SHORT).show()
            } else {
                // The whole row is sent as JSON under the patrol id, or under an empty string when
                // patrol is null.
                viewModel.performPatrol(patrol?.id ?: "", Gson().toJson(entity))
            }
        }

        // Ends the loading shown in onActivityResult whether or not the upload worked; on success
        // the returned data is added to the adapter's images.
        viewModel.uploadModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                stationAdapter.addImage(it.data ?: "")
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.performPatrolModel.observe(this, Observer<HttpResult<*>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                isSave = false
                // Removes the locally saved task by patrol id before leaving, then opens the
                // success screen with type 7 and tells listeners the task finished.
                getDatabase(this).delTaskById(patrol?.id?:"")
                startActivity<OptionSucActivity>(
                    "type" to 7, "property" to property
                )
                LocalBroadcastManager.getInstance(ZTApplication.instance)
                    .sendBroadcast(Intent("action_finish_task"))
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        iv_scanner.setOnClickListener {
            startActivity<ScannerActivity>("type" to ScannerActivity.SCANNER_TYPE_PATROL, "patrol" to patrol)
        }

        tv_forward.setOnClickListener {
            // A task with apply set to "1" shows the waiting message and does not open
            // TaskActionActivity.
            if(apply == "1"){
                Toast.makeText(this@TaskInvokeActivity,R.string.task_approval_wait,Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivityForResult<TaskActionActivity>(
                requestActionCode,
                "data" to TaskActionEntity(
                    (patrol?.id
                        ?: ""), 1, patrol?.id, patrol?.name, patrol?.planTime, 1, ""
                )
            )
        }
    }

    fun showImagePicker() {
        val picker = ImagePickerDialog.newInstance()
        // Choice 0 takes a photo and choice 1 picks one image from the gallery; the result of
        // either comes back in onActivityResult.
        picker.setCallback { type ->
            if (type == 0) {
                PictureSelectorHelper.takePicture(this)
            } else if (type == 1) {
                PictureSelectorHelper.pickSingleImage(this)
            }
        }
        picker.showDialog(supportFragmentManager)
    }

    /**
     * Decodes the file at path, draws content on it as a text watermark, saves the image to a new
     * file from FileHelper.makeImageUrl and passes that new path to callback on the main thread.
     * The decode, draw and save run on an io thread inside map, and Observable.just("") only
     * triggers that single run. Any failure shows its message as a toast, and callback is then not
     * called.
     */
    fun addWatermark(path: String, content: String, callback: (String) -> Unit) {
        val observer = object : io.reactivex.Observer<String> {
            override fun onSubscribe(d: Disposable) {
                // The subscription is kept in disposables, which onDestroy clears, so no
                // watermark result reaches a closed screen.
                disposables.add(d)
            }

            override fun onNext(t: String) {
                callback(t)
            }

            override fun onError(e: Throwable) {
                Toast.makeText(this@TaskInvokeActivity, e.localizedMessage ?: "", Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onComplete() {

            }
        }
        Observable.just("")
            .map {
                val bitmap = WatermarkHelper.addTextWatermark(
                    BitmapFactory.decodeFile(path),
                    content,
                    25,
                    Color.WHITE,
                    80f,
                    50f,
                    false,
                    true
                )
                val url = FileHelper.makeImageUrl(this)
                WatermarkHelper.saveBitmap(url, bitmap)
                return@map url
            }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from the action screen broadcasts action_task_apply_change and closes this
        // screen; either way the method returns so PictureSelectorHelper never sees this request
        // code.
        if (requestCode == requestActionCode) {
            if (resultCode == Activity.RESULT_OK) {
                LocalBroadcastManager.getInstance(this@TaskInvokeActivity)
                    .sendBroadcast(Intent("action_task_apply_change"))
                finish()
            }
            return
        }
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            // The watermark joins the patrol name, the user's name and the current time with
            // spaces; a null patrol or user shows as "null" in the text.
            tempWatermark =
                patrol?.name + " " + getUser(this)?.name + " " + TimeHelper.formatWatermarkTime()
            // Only the first picked path is used.
            tempLocalImage = it.first()
            addWatermark(tempLocalImage, tempWatermark) {
                // Loading is shown only after the watermark file is saved, and the uploadModel
                // observer dismisses it.
                showLoading()
                viewModel.upload("file", it, "2")
            }
        }
    }

    // 返回最后一个匹配 id 的位置，找不到时返回 -1
    private fun findPosById(id: String?): Int {
        var position = -1
        stationAdapter.data.forEachIndexed { index, stationEntity ->
            if (stationEntity.id == id) {
                position = index
            }
        }
        return position
    }

    /**
     * Stores the new intent with setIntent and then marks the row whose id matches the "data"
     * extra as item and current. Other rows keep their flags, so a row marked earlier stays
     * current. An empty or unknown id changes nothing, because findPosById returns -1 and fails
     * the range check.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null) {
            //数据处理
            val id = intent.getStringExtra("data")
            if (id?.isNotEmpty() == true) {
                Log.e("=====", id)
                val position = findPosById(id)
                if (position > -1 && position < stationAdapter.itemCount) {
                    stationAdapter.data[position].isItem = true
                    stationAdapter.data[position].isCurrent = true
                    stationAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    override fun onDestroy() {
        // Clearing before super disposes pending watermark work, so its callback and toast cannot
        // run on a destroyed screen.
        disposables.clear()
        super.onDestroy()
    }
}
