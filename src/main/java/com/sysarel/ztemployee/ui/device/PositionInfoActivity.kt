/*
 * Shows one position's name and a list of strings in a header above a paged list of repair
 * records, opening the detail screen for a tapped record. Pull-to-refresh and load-more both call
 * DeviceViewModel.queryPatrolList with the current page, and one checkInModel observer handles
 * every response. That observer uses the shared page counter to choose between replacing the list
 * and appending to it. On load, autoRefresh starts the first request for page 1.
 */
package com.sysarel.ztemployee.ui.device

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.DeviceRepairInfoAdapter
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.activity_position_info.*
import kotlinx.android.synthetic.main.header_position_info.view.*
import org.jetbrains.anko.startActivity

class PositionInfoActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_position_info
    /**
     * A missing "id" or "name" extra becomes an empty string, so the request and header never get
     * null.
     */
    private val positionId by lazy { intent.getStringExtra("id") ?: "" }
    private val positionName by lazy { intent.getStringExtra("name") ?: "" }
    /**
     * Stays null when the extra is absent, and then the header's unit text is also null.
     */
    private val data by lazy { intent.getStringArrayListExtra("data") }

    private val adapter: DeviceRepairInfoAdapter by lazy {
        DeviceRepairInfoAdapter()
    }
    private val deviceViewModel by lazy {
        ViewModelProviders.of(this)[DeviceViewModel::class.java]
    }
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_repair_item.layoutManager = LinearLayoutManager(this)
        rv_repair_item.adapter = adapter
        val headerView = layoutInflater.inflate(R.layout.header_position_info, rv_repair_item, false)
        headerView.tv_name.text = positionName
        // Puts each entry on its own line, e.g. ["A", "B"] becomes "A\nB".
        headerView.tv_unit.text = data?.joinToString(separator = "\n") {
            it
        }
        adapter.setHeaderView(headerView)
        adapter.setOnItemClickListener { _, _, position ->
            val item: RepairInfoEntity = adapter.data[position]
            // Passes the tapped record's id as the "id" extra, which RepairInfoDetailActivity
            // reads.
            startActivity<RepairInfoDetailActivity>(
                Pair("id", item.id)
            )
        }

        deviceViewModel.checkInModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // The page value tells this shared observer which listener made the request: page
                // 1 replaces the list, and any higher page appends.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(true)
                    adapter.setNewData(it.data)
                    // A page shorter than Constants.PAGE_SIZE is taken as the last one, so loading
                    // more stops. For example, 7 items when PAGE_SIZE is 20 ends paging.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(true)
                    adapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // Undoes the increment from the load-more listener, so the next load-more asks
                    // for the same page again.
                    page--
                }
            }
        })

        smartRefreshLayout.setOnRefreshListener {
            page = 1
            deviceViewModel.queryPatrolList(hashMapOf("pageNum" to page.toString(), "size" to "20", "id" to positionId))
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // The increment happens before the request, so the observer sees the new page when the
            // response arrives.
            page++
            deviceViewModel.queryPatrolList(hashMapOf("pageNum" to page.toString(), "size" to "20", "id" to positionId))
        }
        smartRefreshLayout.autoRefresh()
    }


}
