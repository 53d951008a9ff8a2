package com.sysarel.ztemployee.ui.complain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.viewmodel.ComplainViewModel
import kotlinx.android.synthetic.main.activity_complain_list.*

/**
 * 投诉列表: one ComplainFragment per state, a search box shared by all of them, and the number of
 * complaints to handle on the 待处理 tab. Extras: property, index (the tab to open).
 */
class ComplainListActivity : BaseActivity() {
    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    private val viewModel by lazy { ViewModelProviders.of(this)[ComplainViewModel::class.java] }
    // Tab i lists the complaints of states[i]; -1 means every state.
    private val states = listOf(-1, 1, 2, 3, 4, 5)
    private val titles = listOf("全部", "已提交", "待处理", "待回访", "已完成", "已作废")
    private val fragments = mutableListOf<ComplainFragment>()

    /**
     * The keyword the fragments send with every query; empty means no filter.
     */
    var search = ""
        private set

    // ComplainInfoActivity reports a handled complaint with this broadcast.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reload()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_complain_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        states.forEach { fragments.add(ComplainFragment.newInstance(it, property)) }
        vp_complain.adapter = LazyPageAdapter(supportFragmentManager, fragments, titles)
        vp_complain.offscreenPageLimit = titles.size
        tab_complain.setupWithViewPager(vp_complain)
        vp_complain.currentItem = intent.getIntExtra("index", 0)
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = edt_search.text.toString().trim()
                hideKeyboard(edt_search.windowToken)
                reload()
            }
            return@setOnEditorActionListener false
        }
        viewModel.complainCountModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                val num = it.data ?: 0
                tab_complain.getTabAt(2)?.text = if (num > 0) "${titles[2]}($num)" else titles[2]
            }
        })
        viewModel.queryToDoQuantity(property?.id ?: "")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("action_complain_change"))
    }

    // Only pages already shown reload now; the others read the search when they first show.
    private fun reload() {
        fragments.forEach {
            if (it.isDataLoaded) it.lazyLoad()
        }
        viewModel.queryToDoQuantity(property?.id ?: "")
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
