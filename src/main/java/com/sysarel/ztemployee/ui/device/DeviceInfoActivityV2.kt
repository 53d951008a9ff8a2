/*
 * Shows a device in tabs, building one lazy-loading fragment for each entry of the title array and
 * binding them to a pager and a tab layout. The device and the offline flag are read from the
 * intent on first use, and both repair tabs receive the device id, which is null when the extra is
 * missing.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import kotlinx.android.synthetic.main.activity_device_info_v2.*

class DeviceInfoActivityV2 : BaseActivity() {

    private val fragments = ArrayList<LazyLoadFragment>()

    val device by lazy { intent.getParcelableExtra<DeviceBaseInfo>("data") }
    val offlineMode by lazy { intent.getBooleanExtra("offlineMode", false) }

    override fun getLayoutResId(): Int = R.layout.activity_device_info_v2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }

        val titles = resources.getStringArray(R.array.device_titles)
        // Only indices 0 to 2 create a fragment, so titles past the third get no page. The two
        // repair tabs differ only in the type code, 3 or 2.
        titles.forEachIndexed { index, _ ->
            when(index) {
                0->fragments.add(DeviceBaseInfoFragment())
                1->fragments.add(RepairInfoFragment.newInstance(3, device?.id, offlineMode))
                2->fragments.add(RepairInfoFragment.newInstance(2, device?.id, offlineMode))
            }
        }
        vp_device.adapter = LazyPageAdapter(supportFragmentManager, fragments, titles.toList())
        tab_device.setupWithViewPager(vp_device)
        // With three pages, a limit of 3 keeps every created page alive while switching tabs.
        vp_device.offscreenPageLimit = 3
    }
}
