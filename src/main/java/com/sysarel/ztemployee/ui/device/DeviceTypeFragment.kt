/*
 * Shows one step of a picking flow as a list, chosen by the "type" argument: 0 loads grades
 * through the view model, 1 shows four fixed entries, and 2 loads a paged device list that can be
 * searched. Both LiveData observers fill the same SimpleListAdapter. The refresh and load-more
 * listeners build query parameters from the hosting DeviceTypeActivity's current selections and
 * the search box. The listeners and the devices observer share page and devices, and the observer
 * uses page to decide whether to replace the list or append to it.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.SimpleListAdapter
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DeviceTypeFragment: BaseFragment() {

    companion object {
        /**
         * The type is stored under the "type" key, which the lazy type property reads back.
         */
        fun newInstance(type: Int): DeviceTypeFragment {
            val arguments = Bundle()
            arguments.putInt("type", type)
            val deviceTypeFragment = DeviceTypeFragment()
            deviceTypeFragment.arguments = arguments
            return deviceTypeFragment
        }
    }

    private val simpleListAdapter: SimpleListAdapter by lazy {
        SimpleListAdapter(true)
    }
    private val viewModel by lazy {
        ViewModelProviders.of(this)[DeviceViewModel::class.java]
    }

    /**
     * If the arguments or the key are missing, type falls back to 0, so the fragment shows grades.
     */
    private val type: Int by lazy {
        arguments?.getInt("type", 0) ?: 0
    }

    /**
     * Pages are numbered from 1. Load-more raises page before sending its request, refresh resets
     * it to 1, and a failed load-more lowers it again.
     */
    private var page = 1

    /**
     * Holds the full device records in the same order as the adapter rows, so a clicked position
     * can index into it. It must change in step with every setNewData and addData call for type 2.
     */
    private val devices = arrayListOf<DeviceBaseInfo>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_type
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_device)
        recyclerView.adapter = simpleListAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        // Grade results always replace the whole list, and the refresh spinner stops whatever the
        // response status.
        viewModel.deviceLevelModel.observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            simpleListAdapter.setNewData(it.data?.map { level ->
                SimpleListEntity(level.id, level.name)
            })
        })
        // When page is 1 the rows replace the list, otherwise they are appended. For example,
        // after two load-mores page is 3, so the result is appended to both devices and the
        // adapter.
        viewModel.devicesModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    devices.clear()
                    devices.addAll(it.data ?: emptyList())
                    simpleListAdapter.setNewData(it.data?.map { device ->
                        SimpleListEntity(device.id, device.name)
                    })
                    // A page shorter than Constants.PAGE_SIZE is treated as the last one. Null
                    // data counts as 0 rows, so it also ends loading.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    devices.addAll(it.data ?: emptyList())
                    simpleListAdapter.addData(it.data?.map { device ->
                        SimpleListEntity(device.id, device.name)
                    } ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                // On failure the list is kept. For a later page, page is lowered so the next
                // load-more asks for the same page again: a failed page 3 sets page back to 2, and
                // the retry requests 3.
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    page--
                }
            }
        })
        // For type 2 the full DeviceBaseInfo goes to the activity. Other types pass type + 1 with
        // the clicked entry, so a click in type 0 calls onDevicePicked(1, entry).
        simpleListAdapter.setOnItemClickListener { _, _, position ->
            if (type == 2) {
                (activity as? DeviceTypeActivity)?.onDevicePicked(devices[position])
            } else {
                (activity as? DeviceTypeActivity)?.onDevicePicked(type + 1, simpleListAdapter.data[position])
            }
        }
        // For type 1 refresh is disabled, so this listener does nothing there.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            if (type == 0) {
                viewModel.queryAllDeviceGrade()
            } else if (type == 2) {
                page = 1
                val params = HashMap<String, String>()
                params["pageNum"] = page.toString()
                params["size"] = "20"
                // These hard casts require the host to be a DeviceTypeActivity. A null deviceType
                // or property is sent as an empty id.
                params["deviceGradeId"] = (activity as DeviceTypeActivity).deviceLevel
                params["deviceTypeId"] = (activity as DeviceTypeActivity).deviceType?.id ?: ""
                params["state"] = (activity as DeviceTypeActivity).state
                params["propertyId"] = (activity as DeviceTypeActivity).property?.id ?: ""
                // The search filter is only added when the box has text, so an empty box leaves it
                // out.
                if (requireView().findViewById<EditText>(R.id.edt_search).text.isNotEmpty()) {
                    params["search"] = requireView().findViewById<EditText>(R.id.edt_search).text.toString()
                }
                viewModel.queryDevices(params)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Raising page first makes the observer treat the result as an append.
            page++
            val params = HashMap<String, String>()
            params["pageNum"] = page.toString()
            params["size"] = "20"
            params["deviceGradeId"] = (activity as DeviceTypeActivity).deviceLevel
            params["deviceTypeId"] = (activity as DeviceTypeActivity).deviceType?.id ?: ""
            params["state"] = (activity as DeviceTypeActivity).state
            params["propertyId"] = (activity as DeviceTypeActivity).property?.id ?: ""
            if (requireView().findViewById<EditText>(R.id.edt_search).text.isNotEmpty()) {
                params["search"] = requireView().findViewById<EditText>(R.id.edt_search).text.toString()
            }
            viewModel.queryDevices(params)
        }
        // 0: device grades, 1: fixed device states, 2: paged device list with search
        when (type) {
            // autoRefresh fires the refresh listener, which requests the grades.
            0 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
            1 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                // This list is fixed and makes no request. Each entry keeps the id shown here, and
                // clicks pass it on.
                simpleListAdapter.setNewData(arrayListOf(SimpleListEntity("0", "正常"), SimpleListEntity("2", "停机"), SimpleListEntity("3", "有故障"), SimpleListEntity("1", "维修")))
            }
            2 -> {
                // The search box is only shown for the paged device list.
                requireView().findViewById<EditText>(R.id.edt_search).visibility = View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }
}
