/*
 * Shows a device's repair records in a list that can be refreshed and paged. Online,
 * pull-to-refresh resets to page 1, load-more moves to the next page, and each request goes
 * through the view model. Results come back through observed LiveData, and the current page
 * decides whether the rows replace the list or are added to it. Offline, load-more is turned off
 * and refresh fills the list from a separate offline source. The first refresh starts when the
 * fragment lazily loads.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.DeviceRepairInfoAdapter
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.fragment_repair_history.*
import org.jetbrains.anko.support.v4.startActivity

class RepairInfoFragment : LazyLoadFragment() {

    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProviders.of(this).get(
            DeviceViewModel::class.java
        )
    }
    private var page = 1
    /**
     * Falls back to 0 when no arguments are set, and is sent as the "type" parameter.
     */
    private val state: Int by lazy { arguments?.getInt("state") ?: 0 }
    private val repairHistoryAdapter: DeviceRepairInfoAdapter by lazy { DeviceRepairInfoAdapter() }
    private val deviceId by lazy { arguments?.getString("deviceId") }
    private val offlineMode by lazy {
        arguments?.getBoolean("offlineMode", false) ?: false
    }

    override fun initPrepare() {
        rv_history.adapter = repairHistoryAdapter
        rv_history.layoutManager = LinearLayoutManager(rv_history.context)
        if (offlineMode) {
            smartRefreshLayout.setEnableLoadMore(false)
        }
        repairHistoryAdapter.setOnItemClickListener { _, _, position ->
            val item = repairHistoryAdapter.data[position]
            startActivity<RepairInfoDetailActivity>("id" to item.id)
        }
        // The branch is picked by the value of page when the response arrives, so it must still
        // match the page that query sent.
        deviceViewModel.deviceRepairInfoModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        repairHistoryAdapter.setNewData(it.data)

                        // A short page marks the end of the data. For example, if PAGE_SIZE were
                        // 10 and 7 rows came back, no further load-more would be offered. Null
                        // data counts as 0 rows.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        // Null data adds an empty list, so nothing breaks here.
                        repairHistoryAdapter.addData(it.data ?: listOf())

                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // the failed page must be requested again on the next load
                        page--
                    }
                }
            }

        })
        // The offline result is always treated as a success and replaces the whole list.
        deviceViewModel.deviceRepairOfflineModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh(true)
            repairHistoryAdapter.setNewData(it)
        })
        smartRefreshLayout.setOnRefreshListener {
            if (offlineMode) {
                deviceViewModel.queryDeviceMaintenanceOffline(
                    activity!!,
                    deviceId ?: "",
                    state
                )
            } else {
                page = 1
                query()
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised before the request so that the next page is asked for. The
            // failure branch lowers it again.
            page++
            query()
        }
    }

    /**
     * The same map is reused for every request, and each query overwrites all four keys.
     */
    private val params = HashMap<String, String>()
    private fun query() {
        params["pageNum"] = page.toString()
        params["deviceId"] = deviceId ?: ""
        params["type"] = state.toString()
        params["size"] = Constants.PAGE_SIZE.toString()
        deviceViewModel.queryDeviceMaintenance(params)
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener, which runs the first load in either mode.
        smartRefreshLayout.autoRefresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_repair_history
    }

    companion object {

        /**
         * The arguments go into the bundle under the keys that the lazy properties read back.
         */
        fun newInstance(state: Int, deviceId: String?, offlineMode: Boolean): RepairInfoFragment {
            val fragment = RepairInfoFragment()
            val bundle = Bundle()
            bundle.putInt("state", state)
            bundle.putString("deviceId", deviceId)
            bundle.putBoolean("offlineMode", offlineMode)
            fragment.arguments = bundle
            return fragment
        }

    }
}
