/*
 * Shows one visit record and, when opened in state 2, lets the user pick a handler and dispatch
 * the visit to them. onCreate sets up the views for the given state, registers an observer for the
 * visit-info result and then requests that record by id. The observer fills in the owner details,
 * audio clip, signature image and photo list. A handler is chosen through
 * ReceiverWithSearchActivity, and its result is kept in receiver by onActivityResult. The confirm
 * button sends that receiver to distribution; on success the dispatch observer broadcasts
 * "action_task_dispatch_change" and closes the screen.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.entity.VisitEntity
import com.sysarel.ztemployee.ui.viewmodel.DispatchViewModel
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import kotlinx.android.synthetic.main.activity_visity_dispatch.*
import org.jetbrains.anko.startActivityForResult

/**
 * 拜访调度
 */
class VisitDispatchActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_visity_dispatch
    /**
     * Read once from the launching intent; a missing extra gives 0, which falls into the read-only
     * branch of onCreate.
     */
    val state: Int by lazy { intent.getIntExtra("state",0) }
    /**
     * A missing extra becomes an empty string, which is still passed to queryVisitInfo and
     * distribution.
     */
    val id: String by lazy { intent.getStringExtra("id")?:"" }
    internal var visitInfo: VisitEntity? = null
    private val viewModel: DispatchViewModel by lazy {
        ViewModelProviders.of(this).get(DispatchViewModel::class.java)
    }
    /**
     * Holds the picked user id; it stays empty until onActivityResult receives a result, and while
     * empty the confirm action only shows a toast.
     */
    private var receiver = ""
    private val repairImageAdapter: RepairImageAdapter by lazy { RepairImageAdapter() }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.title_layout.setNavigationOnClickListener {
            finish()
        }
        rv_images.adapter = repairImageAdapter
        repairImageAdapter.setDelAble(false)
        rv_images.layoutManager = LinearLayoutManager(this)
        // Only state 2 keeps the receiver picker and confirm button usable; every other state
        // hides confirm, disables the receiver field and removes its drawables so it is
        // display-only.
        if (state != 2) {
            tv_receiver_title.text = "处理人"
            tv_receiver.isEnabled = false
            tv_receiver.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            tv_ok.visibility = View.GONE
        } else {
            tv_ok.visibility = View.VISIBLE
        }
        // Registered before queryVisitInfo is called, and it dismisses the loading indicator shown
        // just before that call.
        viewModel.visitInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                visitInfo = it.data
                visitInfo?.run {
                    tv_left.text = "业主姓名\n业主房号\n业主电话\n拜访时间\n拜访人员"
                    tv_right.text = String.format("%s\n%s\n%s\n%s\n%s", this.owner, this.houses, this.phone, this.visitTime, this.visitUser)
                    tv_content.text = feedback
                    if (!audioUrl.isNullOrEmpty()) {
                        ll_audio.visibility = View.VISIBLE
                        // The duration lookup runs on a separate thread and posts its text back
                        // with runOnUiThread, because views may only be changed on the UI thread.
                        Thread {
                            val duration = AudioPlayManager.getInstance().getFormatDuration(this@VisitDispatchActivity, audioUrl)
                            runOnUiThread {
                                tv_duration.text = duration
                            }
                        }.start()
                        ll_audio.setOnClickListener { AudioPlayManager.getInstance().startPlay(this@VisitDispatchActivity, Uri.parse(audioUrl), object : IAudioPlayListener {
                            override fun onStart(uri: Uri?) {
                                iv_play.setImageResource(R.mipmap.voice_suspend)
                            }

                            override fun onStop(uri: Uri?) {
                                iv_play.setImageResource(R.mipmap.voice_play)
                            }

                            override fun onComplete(uri: Uri?) {
                                iv_play.setImageResource(R.mipmap.voice_play)
                            }
                        }) }
                    }
                    GlideHelper.loadRoundImage(visitImg, 4f, iv_up_sign, 0)
                    // Splits the comma-joined URLs and drops empty pieces, so "a.jpg,,b.jpg" gives
                    // two entries and "" gives an empty list; each URL fills both of the first two
                    // entity fields.
                    repairImageAdapter.setNewData(this.imgUrl.split(",")
                            .filter { it.isNotEmpty() }
                            .map { RepairImageEntity(it, it, "") }
                    )
                }
                // In state 3 the receiver label shows the rectificationUser of the first list
                // entry whose id equals this screen's id; if nothing matches, the label is left
                // unchanged.
                if (state == 3) {
                    val data = visitInfo?.list?.filter { entity -> entity.id == id }
                    if (!data.isNullOrEmpty()) {
                        tv_receiver.text = data[0].rectificationUser
                    }
                }
            } else {
                // A failed load shows the message, sends the same change broadcast used after a
                // dispatch, and closes the screen.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_task_dispatch_change"))
                finish()
            }
        })
        showLoading()
        viewModel.queryVisitInfo(id, 2)
        viewModel.dispatchModel.observe(this, object : Observer<HttpResult<String>> {
            override fun onChanged(t: HttpResult<String>?) {
                // A null result also counts as a failure here, which shows an empty toast and
                // keeps the screen open.
                if (t?.status != Constants.RESPONSE_OK) {
                    Toast.makeText(this@VisitDispatchActivity, t?.msg ?: "", Toast.LENGTH_SHORT).show()
                    return
                }
                LocalBroadcastManager.getInstance(this@VisitDispatchActivity).sendBroadcast(Intent("action_task_dispatch_change"))
                Toast.makeText(this@VisitDispatchActivity, "分配成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    /**
     * Handles taps on the receiver field and the confirm button by view id; any other id is
     * ignored.
     */
    fun onDispatchClick(v: View) {
        when (v.id) {
            R.id.tv_receiver -> {
                startActivityForResult<ReceiverWithSearchActivity>(1)
            }
            R.id.tv_ok -> {
                if (receiver.isEmpty()) {
                    Toast.makeText(this, "请选择处理人", Toast.LENGTH_SHORT).show()
                } else {
                    // Sends type "4" together with the visit id and the chosen user id.
                    viewModel.distribution(hashMapOf("id" to id, "type" to "4","userId" to receiver))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any OK result that carries data replaces the receiver id
        // and the shown name; a missing id extra resets receiver to empty.
        if (resultCode == Activity.RESULT_OK && data != null) {
            receiver = data.getStringExtra("id")?:""
            tv_receiver.text = data.getStringExtra("name")
        }
    }
}
