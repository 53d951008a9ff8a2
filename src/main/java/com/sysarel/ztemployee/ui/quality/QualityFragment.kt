/*
 * Shows a paged list of quality records in a RecyclerView inside a pull-to-refresh layout, loaded
 * lazily when the fragment first becomes visible. The superType argument picks which view-model
 * query fills the list and which detail activity opens when an item is tapped. The property id,
 * and for most modes the type argument, go into each query as filters. The refresh and load-more
 * listeners set the shared page counter before they query, and one observer of plansModel uses
 * that counter to replace or append the data. A RESULT_OK from a detail screen reloads the list
 * from page one.
 */
package com.sysarel.ztemployee.ui.quality

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.QualityAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.QualityViewModel
import kotlinx.android.synthetic.main.fragment_quality.*
import org.jetbrains.anko.support.v4.startActivityForResult

class QualityFragment : LazyLoadFragment() {


    companion object {
        /**
         * status defaults to 0, and property may be null, which leads to an empty property id in
         * queries.
         */
        fun newInstance( taskType: Int, status: Int=0, property: PropertyEntity?) =
            QualityFragment().apply {
                // These keys must match the ones the lazy properties below read back.
                arguments = Bundle().apply {
                    putInt("superType", taskType)
                    putInt("type", status)
                    putParcelable("property", property)

                }
            }
    }

    private val viewModel: QualityViewModel by lazy {
        ViewModelProviders.of(this).get(QualityViewModel::class.java)
    }

    /**
     * One-based page index shared by the listeners and the observer; page 1 tells the observer to
     * replace the list instead of appending to it.
     */
    private var page = 1

    /**
     * Used for every detail screen launched from this list, so onActivityResult can tell their
     * results apart.
     */
    private val requestViewInfoCode = 1

    private val property: PropertyEntity? by lazy {
        arguments?.getParcelable<PropertyEntity>("property")
    }

    /**
     * Built on first use in initPrepare, which is also when superType is first read from the
     * arguments.
     */
    private val qualityAdapter by lazy {
        QualityAdapter(superType)
    }

    private val superType by lazy {
        // getInt already returns 0 for a missing key; the elvis only covers absent arguments.
        arguments?.getInt("superType") ?: 0
    }

    private val type by lazy {
        arguments?.getInt("type") ?: 0
    }

    override fun getLayoutResId(): Int = R.layout.fragment_quality

    override fun initPrepare() {
        requireView().findViewById<RecyclerView>(R.id.rv_quality).apply {
            adapter = qualityAdapter

            layoutManager = LinearLayoutManager(context)
            // The tapped row's item decides the extras, and superType decides the target activity;
            // values outside 0 to 3 open nothing.
            qualityAdapter.setOnItemClickListener { _, _, position ->
                qualityAdapter.data[position].let {
                    when (superType) {
                        0 -> {
                            startActivityForResult<QualityTaskInfoActivity>(
                                requestViewInfoCode,
                                "id" to it.id,
                                "isPlan" to true
                            )
                        }
                        1 -> {
                            startActivityForResult<QualityTaskInfoActivity>(
                                requestViewInfoCode,
                                "id" to it.id,
                                "state" to it.state,
                                "property" to property,
                                "apply" to it?.apply
                            )
                        }
                        2 -> {
                            startActivityForResult<QualityModifyInfoActivity>(
                                requestViewInfoCode,
                                "id" to it.id,
                                "state" to it.state,
                                "apply" to it?.apply
                            )
                        }
                        // The acceptance screen receives acceptanceState under the key "state",
                        // not the item's state.
                        3 -> {
                            startActivityForResult<QualityModifyCheckInfoActivity>(
                                requestViewInfoCode,
                                "id" to it.id,
                                "state" to it.acceptanceState
                            )
                        }
                    }

                }

            }
        }

        // One observer serves all four query kinds, since each of them posts to plansModel.
        viewModel.plansModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        qualityAdapter.setNewData(it.data)
                        // A page shorter than PAGE_SIZE, including a null or empty one, is treated
                        // as the last page, so load-more is turned off.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishRefreshWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        qualityAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }

                else -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false)
                    } else {
                        smartRefreshLayout.finishLoadMore(false)
                        // Undo the increment made by the load-more listener so the next pull asks
                        // for the same page again; a failed refresh keeps page at 1.
                        page--
                    }
                }
            }
        })

        smartRefreshLayout.setOnRefreshListener {
            // Reset before querying so the observer replaces the list rather than appending.
            page = 1
            when (superType) {
                0 -> {
                    // Mode 0 uses a two-argument overload without page size or type.
                    viewModel.queryInspectionPlan(page, property?.id ?: "")
                }
                1 -> {
                    viewModel.queryInspectionPlan(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
                2 -> {
                    viewModel.queryQualityRectificationList(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
                3 -> {
                    viewModel.queryAcceptanceList(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
            }
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // For example, after a refresh page is 1, so this requests page 2; if that fails, the
            // observer sets it back to 1.
            page++
            when (superType) {
                0 -> {
                    viewModel.queryInspectionPlan(page, property?.id ?: "")
                }
                1 -> {
                    viewModel.queryInspectionPlan(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
                2 -> {
                    viewModel.queryQualityRectificationList(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
                3 -> {
                    viewModel.queryAcceptanceList(page, Constants.PAGE_SIZE, type, property?.id ?: "")
                }
            }
        }
    }

    override fun lazyLoad() {
        // Starts a refresh, which runs the refresh listener and reloads page one.
        smartRefreshLayout.autoRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only detail screens launched here that return RESULT_OK trigger a reload; a cancelled
        // screen leaves the list as it is.
        if (requestCode == requestViewInfoCode && resultCode == Activity.RESULT_OK) {
            lazyLoad()
        }
    }


}
