/*
 * Lists the owners of one property page by page in a pull-to-refresh list, with an optional text
 * search and a way to switch property. The refresh and load-more listeners build a query map and
 * pass it to OwnerViewModel. The view model's LiveData observer then replaces or appends list
 * rows, depending on the page counter. The page field is the state that ties requests to
 * responses: a response counts as a refresh exactly when page is 1. Picking another property or
 * submitting a search restarts from page 1 through autoRefresh.
 */
package com.sysarel.ztemployee.ui.owner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.SimpleListAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.viewmodel.OwnerViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OwnerActivity : BaseActivity() {

    /**
     * Current page number: 0 before the first load, reset to 1 by each refresh and raised by
     * load-more. The observer reads it to decide whether a response replaces or extends the list.
     */
    private var page = 0
    /**
     * Property whose owners are listed. It starts from the intent extra and is replaced by a
     * picked one; a null property sends an empty propertyId.
     */
    private var property: PropertyEntity? = null
    private val simpleListAdapter by lazy { SimpleListAdapter() }
    /**
     * Request code for the property picker, checked again in onActivityResult.
     */
    private val requestPickPropertyCode = 1
    /**
     * Scoped to this activity, so the same OwnerViewModel and its LiveData are reused across
     * configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(OwnerViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        property = intent.getParcelableExtra("property")
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            startActivityForResult<MyHouseActivity>(requestPickPropertyCode)
        }
        findViewById<TextView>(R.id.tv_building).text = "当前项目：${property?.name}"
        findViewById<RecyclerView>(R.id.rv_owner).apply {
            adapter = simpleListAdapter
            layoutManager = LinearLayoutManager(this@OwnerActivity)
        }
        // Passes the tapped row's id to the owner detail screen under the key "ownerId".
        simpleListAdapter.setOnItemClickListener { _, _, position ->
            startActivity<OwnerInfoActivity>("ownerId" to simpleListAdapter.data[position].id)
        }
        // Only the keyboard search action on non-empty text starts a new query. autoRefresh goes
        // through the refresh listener, which is where the search text is read. False is returned
        // in every case, which leaves the default editor handling in place.
        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (this.findViewById<EditText>(R.id.edt_search).text.isNotEmpty()) {
                    hideKeyboard()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener false
        }
        viewModel.ownerModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    // Page 1 means this response answers a refresh, so rows are replaced. A short
                    // first page (fewer than PAGE_SIZE rows, with null data counted as 0) also
                    // marks that there is no more data.
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                        simpleListAdapter.setNewData(it.data?.map { entity -> SimpleListEntity(entity.id, entity.name) })
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                        }
                    } else {
                        // Later pages are appended. Null data appends nothing and counts as a
                        // short page, which ends load-more.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                        simpleListAdapter.addData(it.data?.map { entity -> SimpleListEntity(entity.id, entity.name) } ?: emptyList())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    // On failure a refresh only stops its animation. A failed load-more rolls page
                    // back, e.g. a failed page 3 sets page to 2, so the next load-more asks for
                    // page 3 again.
                    if (page == 1) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                        page -= 1
                    }
                }
            }
        })
        // Refresh always restarts at page 1. Search is sent only when the box has text, so an
        // empty box sends no search filter.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener{
            page = 1
            val map = HashMap<String, String>()
            map["pageNum"] = page.toString()
            map["size"] = Constants.PAGE_SIZE.toString()
            map["propertyId"] = property?.id ?: ""
            if (this.findViewById<EditText>(R.id.edt_search).text.isNotEmpty()) {
                map["search"] = this.findViewById<EditText>(R.id.edt_search).text.toString()
            }
            viewModel.queryAllOwner(map)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Same query as refresh but for the next page. The page is advanced before the
            // request, and the observer undoes that if the request fails.
            page += 1
            val map = HashMap<String, String>()
            map["pageNum"] = page.toString()
            map["size"] = Constants.PAGE_SIZE.toString()
            map["propertyId"] = property?.id ?: ""
            if (this.findViewById<EditText>(R.id.edt_search).text.isNotEmpty()) {
                map["search"] = this.findViewById<EditText>(R.id.edt_search).text.toString()
            }
            viewModel.queryAllOwner(map)
        }
        // Runs last, after the observer and listeners are attached, so the first load triggered
        // through the refresh listener has a handler for its response.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun getLayoutResId(): Int = R.layout.activity_owner

    /**
     * Hides the soft keyboard opened for the search box, using that box's window token.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(findViewById<EditText>(R.id.edt_search).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a PropertyEntity under "data" switches property: the
        // label is updated and the list reloads from page 1. Cancelling leaves everything
        // unchanged.
        if (requestCode == requestPickPropertyCode && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<PropertyEntity>("data")?.let {
                property = it
                findViewById<TextView>(R.id.tv_building).text = "当前项目：${it.name}"
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

}
