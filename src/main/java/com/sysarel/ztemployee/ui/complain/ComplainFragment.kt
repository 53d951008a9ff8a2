/*
 * Shows a paged list of complaints in a RecyclerView inside a pull-to-refresh layout. The type and
 * property passed to newInstance, plus the host activity's search text, filter each query. The
 * refresh and load-more listeners set the shared page number and ask ComplainViewModel for that
 * page. The observer on complainListModel then reads the same page number to decide whether to
 * replace or append rows. Loading starts when lazyLoad triggers autoRefresh, which only queries
 * once initPrepare has attached the listeners.
 */
package com.sysarel.ztemployee.ui.complain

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
import com.sysarel.ztemployee.adapter.ComplainAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.ComplainViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity

class ComplainFragment : LazyLoadFragment() {
    companion object {
        /**
         * The entity may be null; the property lookup then yields null and the query uses the
         * fallback id.
         */
        fun newInstance(type: Int = 0, entity: PropertyEntity?): ComplainFragment {
            val fragment = ComplainFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putParcelable("property", entity)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_quality
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ComplainViewModel::class.java)
    }
    /**
     * Set before each request and read again when the response arrives, so both listeners and the
     * observer depend on it staying in step.
     */
    private var page: Int = 1
    private val requestViewInfoCode = 1
    private val property: PropertyEntity? by lazy {
        arguments?.getParcelable<PropertyEntity>("property")
    }
    private val act by lazy {
        // Fails if the fragment is detached or hosted by another activity; search is read on every
        // query.
        activity!! as ComplainListActivity
    }
    private val complainAdapter: ComplainAdapter by lazy {
        ComplainAdapter()
    }
    private val type by lazy {
        arguments?.getInt("type") ?: 0
    }

    override fun initPrepare() {
        view?.findViewById<RecyclerView>(R.id.rv_quality)?.let { recyclerView ->
            recyclerView.adapter = complainAdapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // Opens the detail screen with the tapped row's id, code and type.
            complainAdapter.setOnItemClickListener { _, _, position ->
                requireActivity().startActivity<ComplainInfoActivity>(
                    "id" to complainAdapter.data[position].id,
                    "code" to complainAdapter.data[position].code,
                    "type" to complainAdapter.data[position].type
                )
            }
            viewModel.complainListModel.observe(this, Observer {
                // On success, page 1 replaces the list and later pages append to it.
                if (it.status == Constants.RESPONSE_OK) {
                    if (page == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh(true)
                        complainAdapter.setNewData(it.data)
                        // A short page ends paging: with a PAGE_SIZE of 10, a first page of 7 rows
                        // disables further load-more.
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                ?.finishRefreshWithNoMoreData()
                        }
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
                        // Null data appends nothing but counts as size 0, so it also marks the end
                        // of the list.
                        complainAdapter.addData(it.data ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                        }
                    }
                } else {
                    // A failed first page keeps the old rows and only stops the refresh animation
                    // as failed.
                    if (page == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh(false)
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(false)
                        // roll back the page that failed to load
                        page--
                    }
                }
            })

            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnRefreshListener { refreshLayout ->
                    page = 1
                    // Resetting to 1 before the request makes the observer replace the list rather
                    // than append.
                    viewModel.queryComplaintList(page, Constants.PAGE_SIZE, type,property?.id ?: "",act.search)
                }
            // The page is incremented before the request; the observer's failure branch decrements
            // it again.
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnLoadMoreListener { refreshLayout ->
                    page++
                    viewModel.queryComplaintList(page, Constants.PAGE_SIZE, type,property?.id ?: "",act.search)
                }
        }
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener, so this reloads from page 1.
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for the detail request code with an OK result.
        if (requestCode == requestViewInfoCode && resultCode == Activity.RESULT_OK) {
            lazyLoad()
        }
    }
}
