package com.sysarel.ztemployee.ui.visit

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
import com.sysarel.ztemployee.ui.viewmodel.VisitViewModel
import kotlinx.android.synthetic.main.activity_visit_list.*

/**
 * 业主拜访: one VisitHisFragment per state, a search box shared by all of them, and the number of
 * visits to do on the 待拜访 tab. Extras: property, index (the tab to open).
 */
class VisitListActivity : BaseActivity() {
    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    private val viewModel by lazy { ViewModelProviders.of(this)[VisitViewModel::class.java] }
    // Tab i lists the visits of states[i]; -1 means every state.
    private val states = listOf(-1, 2, 3, 4, 5)
    private val titles = listOf("全部", "待拜访", "待整改", "待验收", "已完成")
    private val fragments = mutableListOf<VisitHisFragment>()

    /**
     * The keyword the fragments send with every query; empty means no filter.
     */
    var search = ""
        private set

    // VisitInfoActivity reports a handled visit with this broadcast.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reload()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_visit_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        states.forEach { fragments.add(VisitHisFragment.newInstance(it, property)) }
        vp_visit.adapter = LazyPageAdapter(supportFragmentManager, fragments, titles)
        vp_visit.offscreenPageLimit = titles.size
        tab_visit.setupWithViewPager(vp_visit)
        vp_visit.currentItem = intent.getIntExtra("index", 0)
        edt_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search = edt_search.text.toString().trim()
                hideKeyboard(edt_search.windowToken)
                reload()
            }
            return@setOnEditorActionListener false
        }
        viewModel.visitCountModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                val num = it.data ?: 0
                tab_visit.getTabAt(1)?.text = if (num > 0) "${titles[1]}($num)" else titles[1]
            }
        })
        queryNum()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("action_visit_change"))
    }

    // Only pages already shown reload now; the others read the search when they first show.
    private fun reload() {
        fragments.forEach {
            if (it.isDataLoaded) it.lazyLoad()
        }
        queryNum()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Fetches the number of visits of the property again (after a visit changed).
     */
    fun queryNum() {
        viewModel.queryVisitNum(property?.id ?: "")
    }
}
