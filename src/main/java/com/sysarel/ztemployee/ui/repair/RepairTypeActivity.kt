/*
 * Screen offering four repair entry points: public-area, indoor, scan and history. Each one
 * forwards the incoming "property" extra to the screen it opens. On creation it shows a loading
 * indicator and asks the shared view model for settings; the observer hides the indicator again.
 * If the "indoorRepair" setting has access 2, indoor repair is switched off and tapping it only
 * shows a toast. Back navigation first opens the patrol task screen when the launching intent
 * carried "data" equal to "patrol".
 */
package com.sysarel.ztemployee.ui.repair

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.entity.OtherSetting
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.patrol.PatrolTaskActivity
import kotlinx.android.synthetic.main.activity_repair_type.*
import org.jetbrains.anko.startActivity
import java.util.Date

// 报修
class RepairTypeActivity : BaseActivity() {

    private val viewModel: ZTViewModel by lazy {  ViewModelProviders.of(this).get(ZTViewModel::class.java) }

    /**
     * Starts true and is only ever cleared by the settings response, so a failed, empty or late
     * response leaves indoor repair allowed.
     */
    private var enableIndoor = true     //是否可以提交室内报修

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { onBackPressed() }


        viewModel.commonModel.observe(this, Observer<HttpResult<ArrayList<OtherSetting>?>> {
            // Runs for failed responses too, so the indicator shown before the query is always
            // cleared.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.let {
                    // Only the first setting with code "indoorRepair" counts; if none exists or
                    // its access is anything but 2, indoor repair stays enabled.
                    val indoorSetAccess = it.filter { it.code == "indoorRepair" }.firstOrNull()
                    if (indoorSetAccess != null && indoorSetAccess.access == 2) {
                        enableIndoor = false
                    }
                }
            }
        })
        showLoading()
        viewModel.queryOtherSite()
    }

    override fun getLayoutResId(): Int = R.layout.activity_repair_type

    /**
     * Ids not matched below do nothing.
     */
    fun onRepairTypeViewClick(view: View) {
        when (view.id) {
            R.id.tv_public -> {
                startActivity<RepairPublicActivity>("property" to intent.getParcelableExtra("property"))
            } //公区设备报修
            R.id.tv_indoor -> {
                if (enableIndoor) {
                    startActivity<RepairIndoorActivity>(
                        "property" to intent.getParcelableExtra("property")) //室内设备报修
                } else {
                    Toast.makeText(this, "您当前不能进行室内报修", Toast.LENGTH_SHORT).show()
                }

            }
            R.id.tv_scan -> {
                startActivity<ScannerActivity>(
                    "type" to ScannerActivity.SCANNER_TYPE_REPAIR, "property" to intent.getParcelableExtra("property")) //扫码报修
            }
            R.id.tv_repair_history -> {
                startActivity<RepairHistoryActivity>("status" to "1", "property" to intent.getParcelableExtra("property")) //报修记录
            }
        }
    }

    override fun onBackPressed() {
        intent.getStringExtra("data")?.let {
            if (it.equals("patrol")) {
                // Opens the patrol task list with the current date formatted by
                // TimeHelper.formatBirthday, then the default back handling still runs.
                startActivity<PatrolTaskActivity>("time" to TimeHelper.formatBirthday(Date()))
            }
        }
        super.onBackPressed()
    }
}
