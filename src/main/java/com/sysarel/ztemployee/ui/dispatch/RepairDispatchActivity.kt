/*
 * Loads one repair record using the id and type from the launching intent, fills the detail views
 * from it, and lets the user pick a handler and submit the assignment. Both network results arrive
 * as LiveData on DispatchViewModel: repairInfoModel drives the display, and dispatchModel reports
 * the outcome of the assignment. The picked handler id is kept in receiver, which is set from
 * ReceiverWithSearchActivity's result and read when the confirm button is pressed. A failed load
 * and a successful assignment both send the same local broadcast and close the screen.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.audio.AudioPlayManager
import com.sysarel.zhongtian.audio.IAudioPlayListener
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairEntity
import com.sysarel.ztemployee.ui.viewmodel.DispatchViewModel
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

//报修待分配页面
class RepairDispatchActivity : BaseActivity() {
    /**
     * Read from the launching intent on first access, and 0 when absent. Only the value 2 leaves
     * the handler picker and the confirm button active.
     */
    private val state by lazy {
        intent.getIntExtra("state", 0)
    }

    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    private val type by lazy {
        intent.getStringExtra("type") ?: ""
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(DispatchViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_dispatch
    }

    /**
     * Set by a successful load and read later by the voice playback click handler.
     */
    var repairInfo: RepairEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.title_layout).setNavigationOnClickListener {
            finish()
        }
        val tv_ok = findViewById<TextView>(R.id.tv_ok)
        var visibility = View.VISIBLE
        // For any state other than 2 the handler row becomes read-only: the field is disabled, its
        // drawables are cleared and the confirm button is hidden.
        if (state != 2) {
            findViewById<TextView>(R.id.tv_receiver_title).text = "处理人"
            findViewById<TextView>(R.id.tv_receiver).isEnabled = false
            findViewById<TextView>(R.id.tv_receiver).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            visibility = View.GONE
        }
        tv_ok.visibility = visibility
        viewModel.repairInfoModel.observe(this, Observer {
            // The loading indicator shown before the query is dismissed whether the load succeeds
            // or fails.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                repairInfo = it.data
                // The classification decides which labels and values fill the two parallel
                // columns. Each label line in tv_left lines up with one value line in tv_right, so
                // both strings must have the same number of lines. Any other classification leaves
                // the block as laid out.
                repairInfo?.let { entity ->
                    when (entity.classification) {
                        "1" -> {
                            findViewById<TextView>(R.id.tv_device_title).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_device_title).text = "房屋基本信息"
                            findViewById<TextView>(R.id.tv_left).text = "房屋信息\n客户姓名\n联系电话"
                            findViewById<TextView>(R.id.tv_right).text = String.format("%s\n%s\n%s", entity.houses, entity.repairUser, entity.repairPhone)
                        }
                        "2" -> {
                            findViewById<TextView>(R.id.tv_left).text = "报修地点\n报修类别\n报修等级"
                            findViewById<TextView>(R.id.tv_right).text = String.format("%s\n%s\n%s", entity.repairAddress, entity.repairCategory, entity.repairLevel)
                        }

                        "3" -> {
                            findViewById<TextView>(R.id.tv_device_title).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_left).text = "设备位置\n设备名称\n设备编码\n设备巡检状态"
                            findViewById<TextView>(R.id.tv_right).text = String.format("%s\n%s\n%s\n%s", entity.deviceAddress, entity.deviceName, entity.deviceCode, entity.deviceState)

                        }
                        else -> {
                        }
                    }
                    findViewById<TextView>(R.id.tv_repair_type).text = entity.repairCategory
                    findViewById<TextView>(R.id.tv_repair_level).text = entity.repairLevel

                    // The voice row is shown only when a voice source is present, so the later
                    // Uri.parse always works on a non-empty value.
                    if (!entity.voice.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_voice_duration).text = getString(R.string.audio_duration, entity.voiceTime)
                        showVoiceUI()
                    }
                    findViewById<TextView>(R.id.tv_describe).text = entity.content
                    findViewById<TextView>(R.id.tv_repair_code).text = entity.code
                    findViewById<TextView>(R.id.tv_repair_time).text = entity.time
                    // Splits the comma-separated image list and drops empty pieces, so "a,,b"
                    // yields two 80dp thumbnails added to the flow layout. A null list adds none.
                    entity.imgs?.split(",")?.filter {
                        it.isNotEmpty()
                    }?.forEach { image ->
                        val imageView = ImageView(this)
                        imageView.layoutParams = ViewGroup.LayoutParams(dip(80), dip(80))
                        findViewById<FlowLayout>(R.id.fl_img).addView(imageView)
                        GlideHelper.loadImage(image, imageView)
                    }
                }
                // State 3 shows the handler already recorded on the repair instead of a picked
                // one.
                if (state == 3) {
                    findViewById<TextView>(R.id.tv_receiver).text = repairInfo?.handlerUser
                }
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                // Listeners are told to refresh even though the load failed, and then the screen
                // closes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_task_dispatch_change"))
                finish()
            }
        })
        showLoading()
        // parseInt needs type to be a decimal integer string. An absent extra becomes an empty
        // string, which makes it throw NumberFormatException.
        viewModel.queryRepairById(id, Integer.parseInt(type))

        viewModel.dispatchModel.observe(this, Observer {
            // On failure the screen stays open, so the user can submit again.
            if (it.status != Constants.RESPONSE_OK) {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_task_dispatch_change"))
            Toast.makeText(this, "分配成功", Toast.LENGTH_SHORT).show()
            finish()
        })
    }

    /**
     * Handler user id. It stays empty until a pick comes back, and the empty check in
     * onDispatchClick blocks submission until then.
     */
    private var receiver = ""

    fun onDispatchClick(v: View) {
        when (v.id) {
            R.id.tv_ok -> {
                if (receiver.isEmpty()) {
                    Toast.makeText(this, "请选择处理人", Toast.LENGTH_SHORT).show()
                    return
                }
                // The request's type is always the string "1", regardless of the intent's type
                // extra.
                viewModel.distribution(hashMapOf(
                        "id" to id,
                        "type" to "1",
                        "userId" to receiver
                ))
            }
            R.id.tv_receiver -> {
                // Uses request code 1, and the picked handler comes back through onActivityResult.
                startActivityForResult<ReceiverWithSearchActivity>(1)
            }
        }
    }

    private fun showVoiceUI() {
        findViewById<LinearLayout>(R.id.ll_voice).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_voice_duration).setOnClickListener {
            // The listener swaps the play icon: the suspend image while playing, and the play
            // image on stop or completion.
            AudioPlayManager.getInstance().startPlay(this@RepairDispatchActivity, Uri.parse(repairInfo?.voice), object : IAudioPlayListener {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any successful result that carries data sets the handler.
        // The id extra is stored for submission and the name extra is displayed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            receiver = data.getStringExtra("id") ?: ""
            findViewById<TextView>(R.id.tv_receiver).text = data.getStringExtra("name")
        }
    }
}
