/*
 * Shows one quality rectification task, loaded by id, and lets the user record its acceptance
 * result. onCreate wires the toolbar and image list and registers observers on two view model
 * results. It then shows loading and calls queryAcceptanceInfo. The info observer fills the views,
 * adds one row per verification standard and lays out the screen by the state extra. The submit
 * button calls acceptanceTask, and the check observer either returns RESULT_OK to the caller or
 * shows the error message.
 */
package com.sysarel.ztemployee.ui.quality

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairImageAdapter
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.entity.RepairImageEntity
import com.sysarel.ztemployee.ui.viewmodel.QualityViewModel
import kotlinx.android.synthetic.main.activity_quality_check_info.*
import org.jetbrains.anko.textColor

class QualityModifyCheckInfoActivity : BaseActivity() {

    /**
     * Scoped to this activity through ViewModelProviders, so both observers below read results
     * from the same instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(QualityViewModel::class.java)
    }

    private val id by lazy {
        // A missing extra becomes an empty string, which is still passed to both
        // queryAcceptanceInfo and acceptanceTask.
        intent.getStringExtra("id") ?: ""
    }

    private val state by lazy{
        // Can be null; any value other than "1" or "2" leaves the layout as inflated.
        intent.getStringExtra("state")
    }

    private val repairImageAdapter by lazy {
        RepairImageAdapter()
    }
    /**
     * Assigned only when the info request succeeds, and read only inside that observer.
     */
    private var quality: QualityEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_images.adapter = repairImageAdapter
        rv_images.layoutManager = LinearLayoutManager(this)

        // Receives the result of acceptanceTask; on failure the screen stays open so the user can
        // submit again.
        viewModel.qualityCheckModel.observe(this, Observer { result ->
            dismissLoading()
            if (result.status == Constants.RESPONSE_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, result.msg ?: "", Toast.LENGTH_SHORT).show()
            }

        })

        // The loading shown before queryAcceptanceInfo is dismissed here on both success and
        // failure.
        viewModel.qualityInfoModel.observe(this, Observer { result ->
            dismissLoading()
            if (result.status == Constants.RESPONSE_OK) {
                quality = result.data
                tv_code.text = quality?.code
                tv_time.text = quality?.planTime
                tv_modify_user.text = quality?.executive
                tv_modify_info.text = quality?.comment
                tv_actual_time.text = quality?.verificationTime
                // Each standard gets its own inflated row appended to ll_item, with the per-row
                // result section hidden.
                quality?.verificationStandard?.forEachIndexed { index, qualityModel ->
                    val view = layoutInflater.inflate(R.layout.layout_check_item, null)
                    view.findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_project_item).text = qualityModel.name
                    // The label is numbered from 1, so index 0 shows suffix 1.
                    view.findViewById<TextView>(R.id.tv_name_title).text = "整改项${index + 1}"
                    view.findViewById<TextView>(R.id.tv_project_item_description).text =
                        qualityModel.comment
                    val img = qualityModel.img
                    val ivImage = view.findViewById<ImageView>(R.id.iv_image)
                    GlideHelper.loadImage(img,ivImage)
                    ll_item.addView(view)
                }
                // Images are view-only on this screen.
                repairImageAdapter.setDelAble(false)
                // imgUrl is a comma-separated list with empty pieces dropped, e.g. "a.jpg,,b.jpg,"
                // gives two entries; each URL fills both of the first two entity fields.
                repairImageAdapter.setNewData(quality?.imgUrl?.split(",")?.filter { it.isNotEmpty() }
                    ?.map { RepairImageEntity(it, it, "") })
                // State "1" keeps the choice and submit controls visible; "2" hides them and shows
                // the recorded result instead.
                when (state) {
                    "1" -> {
                        tv_status.text = "待验收"
                        ll_check_result.visibility = View.GONE
                    }

                    "2" -> {
                        tv_status.text = "已完成"
                        ll_state.setBackgroundColor(Color.parseColor("#EDEDED"))
                        tv_status.textColor = Color.parseColor("#666666")
                        ll_choice.visibility = View.GONE
                        choice_line.visibility = View.GONE
                        fl_submit.visibility = View.GONE
                        ll_check_result.visibility = View.VISIBLE
                        tv_user.text = quality?.acceptanceUser
                        // Only "2" maps to the pass text, the same code the submit button sends
                        // for rb_yes; any other value, including null, shows the fail text.
                        tv_result.text = if (quality?.acceptance == "2") "合格" else "不合格"
                    }
                }
            } else {
                Toast.makeText(this, result.msg ?: "", Toast.LENGTH_SHORT).show()
                // Without task data the screen cannot be used, so it closes after the message.
                finish()
            }
        })

        tv_submit.setOnClickListener {
            // -1 means no radio button in the group is checked.
            if (rg_type.checkedRadioButtonId == -1) {
                Toast.makeText(this, "请选择验收结果", Toast.LENGTH_SHORT).show()
            } else {
                showLoading()
                // rb_yes sends 2 and the other choice sends 1; the check observer dismisses the
                // loading shown here.
                viewModel.acceptanceTask(
                    id,
                    if (rb_yes.isChecked) {
                        2
                    } else {
                        1
                    }
                )
            }
        }

        showLoading()
        viewModel.queryAcceptanceInfo(id)
    }


    override fun getLayoutResId(): Int = R.layout.activity_quality_check_info
}
