/*
 * Lets the user narrow a device type step by step. Each pick pushes a new selection fragment into
 * one container, hides the previous fragment and extends the breadcrumb text, and back pops one
 * level. fragments, deviceNames and currentPos change together, and currentPos always indexes the
 * last entry of both lists. Picking a device itself opens the tabbed detail screen.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import kotlinx.android.synthetic.main.activity_device_type.*
import org.jetbrains.anko.startActivity

class DeviceTypeActivity : BaseActivity() {

    val deviceType by lazy { intent.getParcelableExtra<SimpleListEntity>("data") }
    val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }

    private val fragments = ArrayList<Fragment>()
    private val deviceNames = ArrayList<String>()

    private var currentPos = 0

    var deviceLevel = ""
    var state = ""

    override fun getLayoutResId(): Int = R.layout.activity_device_type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { onBackPressed() }
        tv_display.text = "当前选择：${deviceType?.name}"
        deviceNames.add(deviceType?.name?:"")
        fragments.add(DeviceTypeFragment.newInstance(0))
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragments[currentPos])
            .show(fragments[currentPos])
            .commit()
    }

    /**
     * Type 1 stores the picked id as the level and type 2 as the state, and the new fragment is
     * created with the same type. For example, picking "A" appends "·A" to the displayed path.
     */
    fun onDevicePicked(type: Int, data: SimpleListEntity) {
        when(type) {
            1->deviceLevel = data.id
            2->state = data.id
        }
        tv_display.text = StringBuilder().append(tv_display.text).append("·${data.name}")
        deviceNames.add(data.name)
        fragments.add(DeviceTypeFragment.newInstance(type))
        currentPos++
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, fragments[currentPos])
            .hide(fragments[currentPos - 1])
            .show(fragments[currentPos])
            .commit()
    }

    fun onDevicePicked(data: DeviceBaseInfo) {
        startActivity<DeviceInfoActivityV2>("data" to data)
    }

    // Steps back one selection level before leaving the screen
    override fun onBackPressed() {
        // The breadcrumb is rebuilt from the remaining names, not trimmed, and the trailing
        // separator is deleted. With names [Pump, A] it shows Pump·A after the prefix. The level
        // and state picked earlier are kept.
        if(currentPos >= 1) {
            supportFragmentManager.beginTransaction()
                .remove(fragments[currentPos])
                .show(fragments[currentPos - 1])
                .commit()
            fragments.removeAt(currentPos)
            deviceNames.removeAt(currentPos)
            currentPos--
            val sb = StringBuilder()
            deviceNames.forEach { sb.append(it).append("·") }
            tv_display.text = "当前选择：${sb.deleteCharAt(sb.length - 1)}"
        }else {
            super.onBackPressed()
        }
    }
}
