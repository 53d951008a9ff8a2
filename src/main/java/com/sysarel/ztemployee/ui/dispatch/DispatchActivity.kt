/*
 * Hosts three tabbed DispatchFragment pages and a public RepairFilter built from the type
 * checkboxes in ll_filter and the search box. Each filter change rebuilds the filter, then calls
 * lazyLoad on every fragment whose isDataLoaded is true. A local broadcast with action
 * "action_task_dispatch_change" runs the same refresh without rebuilding the filter. The receiver
 * is created and registered in onCreate and unregistered in onDestroy.
 */
package com.sysarel.ztemployee.ui.dispatch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairFilter
import kotlinx.android.synthetic.main.activity_task_dispatch.*

class DispatchActivity : BaseActivity() {
    // Read lazily on first use, which is in onCreate when it is copied into repairFilter. It is
    // null if the intent has no "property" extra.
    private val property by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    // Keys are fixed slot indices 0 to 3, one per checkbox, and values are type codes. SparseArray
    // keeps its keys sorted, so the joined types follow slot order whatever the click order. For
    // example, ticking change and then repair gives "1,2".
    private val types: SparseArray<String> = SparseArray<String>()
    private val fragments = mutableListOf<DispatchFragment>()
    val repairFilter = RepairFilter()

    override fun getLayoutResId(): Int = R.layout.activity_task_dispatch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        repairFilter.property = property

        val titles = resources.getStringArray(R.array.task_dispatch_titles)
        // Only indices 0 to 2 add a fragment, with arguments -1, 2 and 3. A longer title array
        // would leave tabs without a fragment.
        titles.forEachIndexed { index, _ ->
            when (index) {
                0 -> {
                    fragments.add(DispatchFragment.newInstance(-1))
                }
                1 -> {
                    fragments.add(DispatchFragment.newInstance(2))
                }
                2 -> {
                    fragments.add(DispatchFragment.newInstance(3))
                }
            }
        }
        LazyPageAdapter(supportFragmentManager, fragments, titles.toList()).let {
            vp_task.adapter = it
        }
        vp_task.offscreenPageLimit = 3
        tab_task.setupWithViewPager(vp_task)
        // The custom layout supplies the android.R.id.text1 TextView that the tab listener and the
        // first-tab styling look up.
        titles.forEachIndexed { index, _ ->
            tab_task.getTabAt(index)?.setCustomView(R.layout.tab_text_number)
        }
        tab_task.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    textSize = 14f
                    typeface = Typeface.DEFAULT
                    setTextColor(ContextCompat.getColor(this@DispatchActivity, R.color.color999))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(
                        ContextCompat.getColor(
                            this@DispatchActivity,
                            R.color.colorTheme
                        )
                    )
                }
            }
        })

        // Every child of ll_filter gets this listener. A child whose id matches no branch still
        // clears the search and reloads.
        for (index in 0 until ll_filter.childCount) {
            ll_filter.getChildAt(index).setOnClickListener {
                when (it.id) {
                    R.id.tv_change -> {
                        if (tv_change.isChecked) {
                            types.put(1, "2")
                        } else {
                            types.remove(1)
                        }
                    }
                    R.id.tv_complain -> {
                        if (tv_complain.isChecked) {
                            types.put(2, "3")
                        } else {
                            types.remove(2)
                        }
                    }
                    R.id.tv_repair -> {
                        if (tv_repair.isChecked) {
                            types.put(0, "1")
                        } else {
                            types.remove(0)
                        }
                    }
                    R.id.tv_visit -> {
                        if (tv_visit.isChecked) {
                            types.put(3, "4")
                        } else {
                            types.remove(3)
                        }
                    }
                }
                //每次点击类型要清空查询条件
                repairFilter.search = ""
                // Clearing the field matters because buildRepairFilter reads search back from
                // edt_search, not from repairFilter.
                edt_search.setText("")
                reload()
            }
        }
        // setupWithViewPager has already selected tab 0 before the listener was added, so
        // onTabSelected never ran for it. It is styled here by hand.
        tab_task.getTabAt(0)
            ?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@DispatchActivity, R.color.colorTheme))
            }
        edt_search.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // Search runs only on the IME search action. Returning false below leaves the
                // event unconsumed.
                repairFilter.search = edt_search.text.toString()
                hideKeyboard()
                reload()
            }
            return@setOnEditorActionListener false
        }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_task_dispatch_change" -> {
                        Log.e("dispatch", "收到刷新广播")
                        // Only fragments that already loaded data are asked to reload; the others
                        // are skipped.
                        fragments.forEach {
                            Log.e("dispatch", "it.isDataLoaded:${it.isDataLoaded}")
                            if (it.isDataLoaded) {
                                it.lazyLoad()
                            }
                        }
                    }
                }
            }
        }
        var intentFilter = IntentFilter().apply {
            addAction("action_task_dispatch_change")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    // Each type code is appended with a trailing comma, and the last character is then cut off.
    // For example, values "1" and "4" give "1,4,", which becomes "1,4". With no types checked, the
    // result is an empty string.
    private fun buildRepairFilter() {
        val builder = StringBuilder()
        for (index in 0 until types.size()) {
            builder.append(types.valueAt(index)).append(",")
        }
        // The search text is re-read from edt_search here, so it overwrites any value set on
        // repairFilter.search beforehand.
        repairFilter.search = edt_search.text.toString()
        repairFilter.types =
            if (builder.isNotEmpty()) builder.substring(0, builder.length - 1) else builder.toString()
    }

    // Rebuilds the filter before notifying fragments, so any lazyLoad that reads repairFilter sees
    // the new types and search.
    private fun reload() {
        buildRepairFilter()
        fragments.forEach {
            if (it.isDataLoaded) {
                it.lazyLoad()
            }
        }
    }

    // It is assigned only in onCreate. onDestroy reads it, so destroying the activity before that
    // assignment would throw.
    private lateinit var receiver: BroadcastReceiver

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so that no refresh broadcast reaches fragments of a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
