/*
 * Shows one repair order, fetched by id and repairType, and lets the current user act on it
 * according to its state. onCreate sets up the image lists, registers LiveData observers on
 * RepairViewModel and then calls loadData. The repairInfoModel observer fills the screen and
 * installs the click handlers for the current state. Finishing a repair is a chain of activity
 * results. RepairAddPictureActivity returns content, images and third-party fields, which are kept
 * in fields. Then either RepairSignActivity opens (classification "1") and its result triggers
 * repairSign, or modifyRepairStatus is called at once. A successful change sends the local
 * broadcast "action_repair_change" and then reloads or finishes.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairProgressAdapter
import com.sysarel.ztemployee.adapter.ShowRepairImageAdapter
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.ImageViewerActivity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.activity_repair_info.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Holds the per-order UI state (state, apply, type and the pending completion fields), which the
 * observers and onActivityResult read and write across several round trips.
 */
class RepairInfoActivity : BaseActivity() {

    /**
     * Request code for RepairSignActivity; onActivityResult answers it by sending repairSign with
     * the fields saved from the picture step.
     */
    private val requestSignCode = 1

    /**
     * Images attached to the original report, filled from the comma-separated imgs of the
     * response.
     */
    private val showRepairImageAdapter by lazy {
        ShowRepairImageAdapter()
    }

    /**
     * Result images of the handling, filled from resultImg only in states "4" and "8".
     */
    private val completeRepairImageAdapter by lazy {
        ShowRepairImageAdapter()
    }

    /**
     * Handling history; it is attached to rv_handle only when the state is "8".
     */
    private val progressAdapter by lazy {
        RepairProgressAdapter()
    }

    /**
     * Obtained through ViewModelProviders with this activity as owner, so the observers below and
     * loadData share one instance.
     */
    private val repairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }

    /**
     * Becomes "" when the "id" extra is missing; the same value goes to the query, repairSign,
     * modifyRepairStatus and every TaskActionEntity built from the menu.
     */
    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    /**
     * Defaults to 0 and is used only as the second argument of queryRepairById.
     */
    private val repairType by lazy {
        intent.getIntExtra("repairType", 0)
    }

    /**
     * Copied from each response when present; the action menu and tv_ok only act when it equals
     * "0", otherwise they show the task_approval_wait toast.
     */
    var apply : String? = null
    /**
     * Replaced by the response's classification ("" if null) and passed as the type argument of
     * modifyRepairStatus.
     */
    var type : String = "1"
    /**
     * Starts from the "state" extra, is replaced by the response state when one is given, and is
     * forced to "4" after a successful status change or signature, just before the reload.
     */
    var state : String? = null

    /**
     * A RESULT_OK from TaskActionActivity on this code broadcasts the change and closes the
     * screen.
     */
    val requestActionCode = 2
    private val requestCallPermissionCode = 3

    /**
     * Indoor orders (classification "1") go on to the signature step after pictures; other orders
     * (next code) go straight to modifyRepairStatus.
     */
    val requestIndoorPictureCode = 4
    val requestOtherPictureCode = 5

    /**
     * These five fields carry what RepairAddPictureActivity returned, because repairSign runs only
     * later, when RepairSignActivity reports back.
     */
    private var completeContent = ""
    private var completeImageList = ""
    private var thirdName = ""
    private var thirdPhone = ""
    private var thirdId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gives state a value before the first response arrives; the response can overwrite it.
        state = intent.getStringExtra("state")

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        rv_images.adapter = showRepairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        rv_complete_images.adapter = completeRepairImageAdapter
        rv_complete_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // Every menu item starts hidden; only the branch for states "3", "5", "6" and "7" shows
        // them again, and only for the assigned handler.
        simpleToolbar.menu.forEach {
            it.isVisible = false
        }

        simpleToolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_more_horiz_black_24dp)

        // Copies the adapter's items into a new list so the viewer gets the full set plus the
        // tapped position as its start index.
        showRepairImageAdapter.setOnItemClickListener { _, _, position ->
            val list = arrayListOf<Any>()
            list.addAll(showRepairImageAdapter.data)
            startActivity<ImageViewerActivity>(
                "data" to list,
                "index" to position
            )
        }

        completeRepairImageAdapter.setOnItemClickListener { _, _, position ->
            val list = arrayListOf<Any>()
            list.addAll(completeRepairImageAdapter.data)
            startActivity<ImageViewerActivity>(
                "data" to list,
                "index" to position
            )
        }

        // Result of examineRepair. On success it notifies listeners and closes; on failure it only
        // clears the loading state.
        repairViewModel.reviewModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_repair_change"))
                finish()
            }
        })

        // Main render path; it runs after each loadData, so the reloads after a status change or
        // signature pass through here again.
        repairViewModel.repairInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Keeps the earlier state and apply when the response leaves them null, so the
                // branch below can fall back to the intent's state.
                if (it.data?.state != null)
                state = it.data?.state.toString()
                if (it.data?.apply != null)
                apply = it.data?.apply.toString()
                // Maps each state code to a status label; any other code gives empty text. Codes
                // "3" and "6" share the same label.
                tv_status.text = when(state) {
                    "1" -> "已申请"
                    "2" -> "已提交"
                    "3" -> "待办"
                    "4" -> "待验收"
                    "5" -> "延期待办"
                    "6" -> "待办"
                    "7" -> "超时待办"
                    "8" -> "处理已完成"
                    "9" -> "已作废"
                    "10" -> "已转派"
                    else -> ""
                }
                // Only the matching section is made visible and none is ever hidden again. Any
                // classification outside "1"–"3" shows no location section.
                when(it.data?.classification) {
                    "1" -> {
                        ll_house.visibility = View.VISIBLE
                        tv_house_title.text = it.data?.houses
                        tv_custom_name.text = it.data?.repairUser
                        tv_custom_tel.text = it.data?.repairPhone
                        ll_visit_time.visibility = View.VISIBLE
                        // expect == 1 shows a fixed label; any other value shows expectTime, which
                        // may be null.
                        tv_visit_time.text = if (it.data?.expect == 1) "尽快上门" else it.data?.expectTime
                    }
                    "2" -> {
                        ll_public_place.visibility = View.VISIBLE
                        tv_repair_place.text = it.data?.repairAddress
                    }
                    "3" -> {
                        ll_device.visibility = View.VISIBLE
                        tv_device_address.text = it.data?.deviceAddress
                        tv_device_name.text = it.data?.deviceName
                        tv_device_sn.text = it.data?.deviceCode
                        tv_device_status.text = it.data?.deviceState
                    }
                }
                tv_repair_type.text = it.data?.repairCategory
                tv_repair_level.text = it.data?.repairLevel
                // The voice row needs both a voice URI and a duration; if either is null or empty,
                // the row stays in its layout default.
                if (!it.data?.voice.isNullOrEmpty() &&
                    !it.data?.voiceTime.isNullOrEmpty()) {
                    ll_voice.visibility = View.VISIBLE
                    tv_voice_duration.text = getString(R.string.audio_duration, it.data?.voiceTime ?: "")
                    // The listener keeps this response, so playback uses the voice URI loaded at
                    // this time; the play icon swaps to the pause image on start and back on stop
                    // or completion.
                    iv_play.setOnClickListener { _ ->
                        val voice =  it.data?.voice ?: ""
                        AudioPlayManager.getInstance().startPlay(this@RepairInfoActivity, Uri.parse(voice), object :
                            IAudioPlayListener {
                            override fun onStart(uri: Uri) {
                                iv_play.setImageResource(R.mipmap.voice_suspend)
                            }

                            override fun onStop(uri: Uri) {
                                iv_play.setImageResource(R.mipmap.voice_play)
                            }

                            override fun onComplete(uri: Uri) {
                                iv_play.setImageResource(R.mipmap.voice_play)
                            }
                        })
                    }
                }
                tv_repair_content.text = it.data?.content
                // imgs is a comma-separated list, e.g. "a.jpg,b.jpg" gives two items and "a.jpg" a
                // one-item list; a null or empty value leaves the adapter's previous data.
                if (!it.data?.imgs.isNullOrEmpty()) {
                    if (it.data?.imgs!!.contains(",")) {
                        showRepairImageAdapter.setNewData(it.data?.imgs?.split(","))
                    } else {
                        showRepairImageAdapter.setNewData(arrayListOf(it.data?.imgs))
                    }
                }
                // Shows the signature thumbnail; tapping it opens the viewer with that single
                // image at index 0.
                if (!it.data?.sign.isNullOrEmpty()) {
                    ll_sign.visibility = View.VISIBLE
                    iv_sign.setOnClickListener { _ ->
                        val list = arrayListOf<Any>()
                        list.add(it.data?.sign ?: "")
                        startActivity<ImageViewerActivity>(
                            "data" to list,
                            "index" to 0
                        )
                    }
                    GlideHelper.loadImage2(it.data?.sign, iv_sign)
                } else {
                    ll_sign.visibility = View.GONE
                }

                tv_repair_time.text = it.data?.time
                tv_repair_sn.text = it.data?.code
                tv_handler_name.text = it.data?.handlerUser

                type = it.data?.classification ?: ""

                // The state picks which controls apply: "2" shows the countdown only, "3/5/6/7"
                // are open work, "4" awaits acceptance, "8" is finished.
                when(state) {
                    "2" -> {
                        ll_handle_result.visibility = View.GONE
                        tv_handler_result.text = ""
                        tv_remain_time.visibility = View.VISIBLE
                        tv_ok.visibility = View.GONE
                        // Remaining time is the parsed completeTime minus now. At least 3,600,000
                        // ms (one hour) shows the formatted time, anything less shows the time-up
                        // text. Example: 90 minutes left is 5,400,000 ms and shows the formatted
                        // time; 30 minutes shows time-up.
                        val remainTime = TimeHelper.parseTime(it.data?.completeTime) - System.currentTimeMillis()
                        if (remainTime >= 1000 * 60 * 60) {
                            tv_remain_time.text = getString(R.string.repair_remain_time,
                                TimeHelper.formatRemainTime(remainTime))
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }
                    }
                    "5", "6", "7", "3" -> {
                        // All three items open TaskActionActivity with the same TaskActionEntity
                        // except its sixth argument: 1 forward, 2 delay, 3 cancel. The place text
                        // follows classification. The listener returns true even when only the
                        // toast was shown.
                        simpleToolbar.setOnMenuItemClickListener { item ->
                            if (apply == "0") {
                                when(item.itemId) {
                                // Forward action (value 1); the fourth argument picks houses,
                                // repairAddress or deviceName by classification, else "".
                                R.id.action_forward -> startActivityForResult<TaskActionActivity>(requestActionCode,
                                "data" to TaskActionEntity(id,
                    2,
                    it.data?.code ?: "",
                when(it.data?.classification) {
                    "1"->it.data?.houses.toString()
                    "2"->it.data?.repairAddress.toString()
                    "3"->it.data?.deviceName.toString()
                    else -> ""
                } ,
                    it.data?.completeTime.toString(),
                1 ,
                    apply ?: ""

            ))
                                // Delay action (value 2), built the same way as forward.
                                R.id.action_delay -> startActivityForResult<TaskActionActivity>(requestActionCode,
                                    "data" to TaskActionEntity(id,
                                2,
                                it.data?.code ?: "",
                                when(it.data?.classification) {
                                "1"->it.data?.houses.toString()
                                "2"->it.data?.repairAddress.toString()
                                "3"->it.data?.deviceName.toString()
                                    else -> ""} ,
                                it.data?.completeTime.toString(),
                                2,
                                apply ?: "" ))
                                // Cancel action (value 3), built the same way as forward.
                                R.id.action_cancel -> startActivityForResult<TaskActionActivity>(requestActionCode,
                                    "data" to TaskActionEntity(id,
                                2,
                                it.data?.code ?: "",
                                when(it.data?.classification) {
                                "1"->it.data?.houses.toString()
                                "2"->it.data?.repairAddress.toString()
                                "3"->it.data?.deviceName.toString()
                                    else -> ""} ,
                                it.data?.completeTime.toString(),
                                3 ,
                                apply ?: "") )
                                }
                            } else {
                                toast(R.string.task_approval_wait)
                            }
                            true
                        }
                        tv_remain_time.visibility = View.VISIBLE
                        // Same one-hour threshold as in state "2".
                        val remainTime = TimeHelper.parseTime(it.data?.completeTime) - System.currentTimeMillis()
                        if (remainTime >= 1000 * 60 * 60) {
                            tv_remain_time.text =getString(R.string.repair_remain_time,
                                TimeHelper.formatRemainTime(remainTime))
                        } else {
                            tv_remain_time.text = getString(R.string.repair_remain_time_is_up)
                        }
                        // Only the assigned handler, matched by user id, gets the menu and the
                        // complete button; everyone else sees the countdown only.
                        if (it.data?.handlerUserId == getUser(this)?.id) {
                            simpleToolbar.menu.forEach {
                                it.isVisible = true
                            }
                            tv_ok.visibility = View.VISIBLE
                            // Classification "1" uses the indoor request code, which leads on to
                            // the signature; others use the code that submits directly. Both pass
                            // propertyId.
                            tv_ok.setOnClickListener { _ ->
                                if (apply == "0") {
                                    if (it.data?.classification == "1") {
                                        startActivityForResult<RepairAddPictureActivity>(requestIndoorPictureCode, "propertyId" to it.data?.propertyId)
                                    } else {
                                        startActivityForResult<RepairAddPictureActivity>(requestOtherPictureCode, "propertyId" to it.data?.propertyId)
                                    }
                                } else {
                                    toast(R.string.task_approval_wait)
                                }

                            }

                            // The "invoke" extra defaults to true; false hides the complete button
                            // and the cancel and delay items, leaving only forward visible.
                            if (intent.getBooleanExtra("invoke", true)) {
                                tv_ok.visibility = View.VISIBLE
                            } else {
                                tv_ok.visibility = View.GONE
                                simpleToolbar.menu.forEach {
                                    if (it.itemId == R.id.action_cancel || it.itemId == R.id.action_delay) {
                                        it.isVisible = false
                                    }
                                }
                            }
                        } else {
                            tv_ok.visibility = View.GONE
                        }
                    }
                    "4" -> {
                        // Awaiting acceptance: shows the handling result and its images, and hides
                        // the countdown.
                        ll_handle_result.visibility = View.VISIBLE
                        tv_handler_result.text = "待验收"
                        tv_remain_time.visibility = View.GONE
                        tv_ok.visibility = View.GONE
                        complete_layout.visibility = View.VISIBLE
                        tv_complete_content.text = it.data?.processResult
                        if (!it.data?.resultImg.isNullOrEmpty()) {
                            if (it.data?.resultImg!!.contains(",")) {
                                completeRepairImageAdapter.setNewData(it.data?.resultImg?.split(","))
                            } else {
                                completeRepairImageAdapter.setNewData(arrayListOf(it.data?.resultImg))
                            }
                        }

                        // Only the examiner gets the review form. Checking rb_yes sends 2,
                        // otherwise 1, with the typed comment; the answer arrives in reviewModel.
                        if (it.data?.examineUserId == getUser(this)?.id) {
                            tv_ok.visibility = View.VISIBLE
                            cl_review.visibility = View.VISIBLE
                            tv_ok.text = "提交"
                            tv_ok.setOnClickListener { _ ->
                                showLoading()
                                repairViewModel.examineRepair(
                                    it.data?.id ?: "",
                                    edt_content.text.toString(),
                                    if (rb_yes.isChecked) {
                                        2
                                    } else {
                                        1
                                    }
                                )
                            }
                        }
                    }
                    "8" -> {
                        // Finished orders hide the current handler and signature rows and list the
                        // handling history from data.list.
                        ll_now_handler.visibility = View.GONE
                        ll_sign.visibility = View.GONE
                        ll_handle_result.visibility = View.VISIBLE
                        rv_handle.visibility = View.VISIBLE
                        rv_handle.adapter = progressAdapter
                        rv_handle.layoutManager = LinearLayoutManager(this)
                        progressAdapter.setNewData(it.data?.list)
                        tv_handler_result.text = "已处理完成"
                        tv_remain_time.visibility = View.GONE
                        tv_ok.visibility = View.GONE
                        tv_complete_content.text = it.data?.processResult
                        if (!it.data?.resultImg.isNullOrEmpty()) {
                            if (it.data?.resultImg!!.contains(",")) {
                                completeRepairImageAdapter.setNewData(it.data?.resultImg?.split(","))
                            } else {
                                completeRepairImageAdapter.setNewData(arrayListOf(it.data?.resultImg))
                            }
                        }
                    }
                    else -> {
                        // Any other state hides the result section, so the countdown and action
                        // button keep their layout defaults.
                        ll_handle_result.visibility = View.GONE
                        tv_handler_result.text = ""
                    }
                }
            } else {
                // A failed query shows the server message and closes the screen, since there is
                // nothing to display.
                toast(it.msg ?: "")
                finish()
            }
        })

        // Result of modifyRepairStatus (non-indoor completion). On success the menu is hidden and
        // the order reloaded; the new response may replace the forced "4".
        repairViewModel.modifyRepairStatusModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_repair_change"))
                state = "4"
                simpleToolbar.menu.forEach {
                    it.isVisible = false
                }
                loadData()
            } else {
                toast(it.msg ?: "")
            }
        })

        // Result of repairSign (indoor completion after signing); on success it broadcasts and
        // reloads like a status change.
        repairViewModel.signModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_repair_change"))
                state = "4"
                loadData()
            } else {
                toast(it.msg ?: "")
            }
        })

        // On API 23 and above without CALL_PHONE it asks for the permission, and the call then
        // happens in onRequestPermissionsResult; otherwise it dials at once.
        tv_custom_tel.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        arrayOf<String>(android.Manifest.permission.CALL_PHONE), requestCallPermissionCode)
            } else {
                callPhone()
            }
        }

        loadData()
    }

    private fun callPhone() {
        // Trims the ends and removes dashes, e.g. " 12-34-56 " becomes "123456"; inner spaces
        // stay.
        val tel = tv_custom_tel.text.toString().trim().replace("-", "")
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$tel")))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestCallPermissionCode) {
            // An empty grantResults array, as when the request is interrupted, gives null here, so
            // no call is placed.
            if (grantResults.firstOrNull() != null && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                callPhone()
            }
        }
    }

    private fun loadData() {
        // Each observer calls dismissLoading when its result arrives, which pairs with this
        // showLoading.
        showLoading()
        repairViewModel.queryRepairById(id, repairType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The signature screen returns its result as the "data" string; a missing or empty value
        // sends nothing.
        if (requestCode == requestSignCode) {
            if (resultCode == Activity.RESULT_OK) {
                val data = data?.getStringExtra("data")
                if (!data.isNullOrEmpty()) {
                    showLoading()
                    repairViewModel.repairSign(id, data, completeContent, completeImageList,thirdName,thirdId,thirdPhone)
                }
            }
        } else if (requestCode == requestActionCode) {
            if (resultCode == Activity.RESULT_OK) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_repair_change"))
                finish()
            }
        } else if (requestCode == requestIndoorPictureCode) {
            if (resultCode == Activity.RESULT_OK) {
                completeContent = data?.getStringExtra("content") ?: ""
                completeImageList = data?.getStringExtra("imageList") ?: ""
                thirdName = data?.getStringExtra("thirdName") ?: ""
                thirdId = data?.getStringExtra("thirdId") ?: ""
                thirdPhone = data?.getStringExtra("thirdPhone") ?: ""
                startActivityForResult<RepairSignActivity>(requestSignCode)
            }
        } else if (requestCode == requestOtherPictureCode) {
            if (resultCode == Activity.RESULT_OK) {
                completeContent = data?.getStringExtra("content") ?: ""
                completeImageList = data?.getStringExtra("imageList") ?: ""
                thirdName = data?.getStringExtra("thirdName") ?: ""
                thirdId = data?.getStringExtra("thirdId") ?: ""
                thirdPhone = data?.getStringExtra("thirdPhone") ?: ""
                showLoading()
                repairViewModel.modifyRepairStatus(id, type, completeContent, completeImageList,thirdName,thirdId,thirdPhone)
            }
        }
    }

    /**
     * Layout that BaseActivity inflates, and whose views the synthetic imports above refer to.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_info
    }
}
