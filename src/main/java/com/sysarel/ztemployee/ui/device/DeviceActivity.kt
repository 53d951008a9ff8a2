/*
 * Shows either the device types of the current property or a keyword search of that property's
 * devices, all in one refreshable list. Every refresh, whether pulled, started by the search key
 * or by the clear button, reads isSearch to choose between queryAllDeviceType and queryDevices.
 * The view model's two LiveData streams then fill the shared adapter. A tap on a row opens a type
 * page or a device detail page, chosen by the same flag. The property comes from the launching
 * intent and can be replaced by picking another one in MyHouseActivity.
 */
package com.sysarel.ztemployee.ui.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.ztemployee.R
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.adapter.SimpleListAdapter
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.viewmodel.DeviceViewModel
import kotlinx.android.synthetic.main.activity_device.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * desc：设备管理
 */
class DeviceActivity : BaseActivity() {

    /**
     * Decides which query a refresh runs, which observer may update the list and which screen a
     * tap opens. Only the search action sets it and only the clear button resets it.
     */
    private var isSearch = false

    /**
     * Stays null if the intent has no "property" extra. The header then reads "null" and searches
     * send an empty propertyId.
     */
    private var property: PropertyEntity? = null

    private val simpleListAdapter: SimpleListAdapter by lazy {
        SimpleListAdapter()
    }

    /**
     * Matched in onActivityResult so that only the property picker's result is taken.
     */
    private val requestPickPropertyCode: Int = 1

    private val viewModel: DeviceViewModel by lazy {
        ViewModelProviders.of(this).get(DeviceViewModel::class.java)
    }

    /**
     * Holds the full search results next to the adapter rows so a tap can pass the DeviceBaseInfo
     * at that position. Only the search observer fills it.
     */
    private val devices = arrayListOf<DeviceBaseInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        property = intent.getParcelableExtra("property")
        simpleToolbar.setNavigationOnClickListener { finish() }
        tv_switch.setOnClickListener {
            startActivityForResult<MyHouseActivity>(requestPickPropertyCode)
        }
        tv_building.text = "当前项目：${property?.name}"
        rv_device.adapter = simpleListAdapter
        rv_device.layoutManager = LinearLayoutManager(this)
        // Both observers replace the same adapter data; each drops an answer that no longer
        // matches isSearch, so the rows are what a tap reads them as.
        viewModel.deviceTypeModel.observe(this, Observer {
            // The refresh spinner stops on every answer, even one that is then dropped as stale.
            smartRefreshLayout.finishRefresh()
            if (isSearch) return@Observer
            simpleListAdapter.setNewData(it.data?.map { d->SimpleListEntity(d.id ,d.name) })
        })
        viewModel.devicesModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            if (!isSearch) return@Observer
            devices.clear()
            devices.addAll(it.data ?: emptyList())
            simpleListAdapter.setNewData(it.data?.map { d->SimpleListEntity(d.id ,d.name) })
        })
        simpleListAdapter.setOnItemClickListener { _, _, position ->
            if (isSearch){
                // Skips the tap while no search result is kept. Both devices and the adapter rows
                // come from the same answer, so their positions line up.
                if (devices.isEmpty().not()){
                    startActivity<DeviceInfoActivityV2>("data" to devices[position])
                }
            }else{
                // Type mode passes the tapped row and the current property, which may have changed
                // after a pick.
                startActivity<DeviceTypeActivity>("data" to simpleListAdapter.data[position],"property" to property)
            }
        }

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the box holds text.
                iv_clear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        iv_clear.setOnClickListener {
            // The flag is reset before the refresh so the listener loads types again and the types
            // observer accepts the answer.
            isSearch = false
            edt_search.setText(R.string.empty_string)
            smartRefreshLayout.autoRefresh()
        }
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //搜索功能
                if (edt_search.text.isNotEmpty()) {
                    // Reached only with a non-empty keyword, so search mode never starts on an
                    // empty query.
                    isSearch = true
                    hideKeyboard()
                    smartRefreshLayout.autoRefresh()
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }
        smartRefreshLayout.setOnRefreshListener {
            if (isSearch){
                // One request fetches page 1 with up to 1000 devices, scoped to the property id or
                // to "" when there is no property.
                viewModel.queryDevices(hashMapOf<String,String>().apply {
                    put("pageNum","1")
                    put("size","1000")
                    put("propertyId",property?.id ?: "")
                    put("search",edt_search.text.toString())
                })
            }else{
                viewModel.queryAllDeviceType()
            }
        }
        // Loads the list on open; isSearch is still false here, so device types come first.
        smartRefreshLayout.autoRefresh()
    }

    private fun hideKeyboard() {
        // Hides the keyboard from the search field's window so it does not cover the results.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        imm.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and any other request code.
        if (requestCode == requestPickPropertyCode && resultCode == Activity.RESULT_OK) {
            val resultProperty = data?.getParcelableExtra<PropertyEntity>("data")
            // A result without a "data" PropertyEntity keeps the old property. The list is not
            // refreshed, so the new property applies to the next search and to later type taps.
            if (resultProperty != null) {
                this.property = resultProperty
                tv_building.text = "当前项目：${resultProperty.name}"
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_device
}
