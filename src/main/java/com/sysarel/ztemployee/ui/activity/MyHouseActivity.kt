/*
 * Shows a list of houses loaded through HouseViewModel and lets the user pick one, which is
 * returned to the caller under "data" with RESULT_OK. Pull-to-refresh calls queryProperties, and
 * the observer on propertiesModel ends the refresh and then either replaces the list or shows the
 * error message.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.MyHouseAdapter
import com.sysarel.ztemployee.ui.viewmodel.HouseViewModel
import kotlinx.android.synthetic.main.activity_my_house.*

class MyHouseActivity : BaseActivity() {
    private val houseAdapter by lazy { MyHouseAdapter() }
    private val houseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_my_house
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_houses.adapter = houseAdapter
        rv_houses.layoutManager = LinearLayoutManager(this)
        simpleToolbar.setNavigationOnClickListener { finish() }
        houseAdapter.setOnItemClickListener { adapter, view, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("data", houseAdapter.data[position]))
            finish()
        }
        houseViewModel.propertiesModel.observe(this, Observer {
            // The refresh indicator is stopped for both success and failure, so a failed load
            // never leaves it spinning.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                // Each successful response replaces the whole list; there is no paging here.
                houseAdapter.setNewData(it.data)
            } else {
                // A failed response shows its message, or an empty toast when msg is null.
                Toast.makeText(this, it.msg?:"",Toast.LENGTH_SHORT).show()
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            houseViewModel.queryProperties()
        }
        // autoRefresh starts the refresh animation and fires the listener above, which performs
        // the first load.
        smartRefreshLayout.autoRefresh()
    }

}
