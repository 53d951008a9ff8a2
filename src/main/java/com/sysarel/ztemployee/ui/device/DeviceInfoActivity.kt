/*
 * Shows one device's details as a single text block built from the parcelable passed under the
 * "data" extra, one value per line, and the toolbar's navigation button finishes the screen. The
 * order of the appends decides which line each value lands on, so inserting or moving one shifts
 * every value after it.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceInfoEntity
import kotlinx.android.synthetic.main.activity_device_info.*

class DeviceInfoActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_device_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // Both the extra and the entity may be missing, so every field below reads through a safe
        // call, and a missing value leaves its line empty.
        val device = intent.getParcelableExtra<DeviceInfoEntity>("data")
        val sb = StringBuilder()
        // Every value except the last ends with a newline, and the description gets an extra blank
        // line before the two maintenance times.
        sb.append(device?.code ?: "").append("\n")
            .append(device?.name ?: "").append("\n")
            .append(device?.model ?: "").append("\n")
            .append(device?.grade ?: "").append("\n")
            .append(device?.type ?: "").append("\n")
            .append(when(device?.state) {
                // The numeric state becomes a label, and a null device or a code outside 0 to 3
                // gives an empty line.
                0-> "正常"
                1-> "维修"
                2-> "停机"
                3->"有故障"
                else->""
            }).append("\n")
            .append(device?.position ?: "").append("\n")
            .append(device?.maintainName ?: "").append("\n")
            .append(device?.maintainPhone ?: "").append("\n")
            .append(device?.supplierName ?: "").append("\n")
            .append(device?.supplierPhone ?: "").append("\n")
            .append(device?.purchaseLot ?: "").append("\n")
            .append(device?.purchaseTime ?: "").append("\n")
            .append(device?.installationTime ?: "").append("\n")
            .append(device?.warrantyTime ?: "").append("\n")
            .append(device?.useRange ?: "").append("\n")
            .append(device?.description ?: "").append("\n\n")
            .append(device?.lastMaintenanceTime ?: "暂无").append("\n")
            .append(device?.lastRepairTime ?: "暂无")
        // Unlike the other fields, the last two times fall back to a placeholder instead of an
        // empty line, and the builder itself is passed as the text.
        tv_right.text = sb
    }
}
