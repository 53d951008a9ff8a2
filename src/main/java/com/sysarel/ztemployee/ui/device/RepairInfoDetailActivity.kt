/*
 * Shows the maintenance details of one repair record, whose id comes from the "id" extra, in a
 * list that only refreshes. Pull-to-refresh calls queryDeviceMaintenanceInfo, and the
 * deviceRepairDetailModel observer fills the adapter and ends the refresh.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.DeviceRepairDetailAdapter
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.activity_repair_info_detail.*

class RepairInfoDetailActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_repair_info_detail

    private val adapter: DeviceRepairDetailAdapter by lazy {
        DeviceRepairDetailAdapter()
    }
    private val deviceViewModel by lazy {
        ViewModelProviders.of(this)[DeviceViewModel::class.java]
    }
    private val id: String? by lazy {
        intent.getStringExtra("id")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_repair_item.layoutManager = LinearLayoutManager(this)
        rv_repair_item.adapter = adapter

        deviceViewModel.deviceRepairDetailModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                smartRefreshLayout.finishRefresh(true)
                adapter.setNewData(it.data)
                // Each successful response is treated as the complete set, so no-more-data is set
                // straight away.
                smartRefreshLayout.finishRefreshWithNoMoreData()
            } else {
                smartRefreshLayout.finishRefresh(false)
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            // A missing id is sent as an empty string.
            deviceViewModel.queryDeviceMaintenanceInfo(id ?: "")
        }
        // Load-more is turned off because the details come back in one response with no pages.
        smartRefreshLayout.setEnableLoadMore(false)
        // Starts the refresh listener, so the first request goes out without a user gesture.
        smartRefreshLayout.autoRefresh()
    }
}
