/*
 * Shows approval lists as tabs over a ViewPager, one ApprovalFragment per entry of the
 * approval_titles array. Each fragment gets the nullable "property" extra and an index-specific
 * number. Tab labels use a custom view whose text1 view is restyled on selection: bold and theme
 * colour when selected, normal and grey otherwise. A local broadcast with action
 * "action_approval_change" reloads every fragment that has already loaded its data. The receiver
 * is created and registered in onCreate and unregistered in onDestroy, so it lives exactly as long
 * as the activity.
 */
package com.sysarel.ztemployee.ui.approval

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity

class ApprovalActivity : BaseActivity() {

    /**
     * Assigned in onCreate and used again in onDestroy to unregister.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Shared by the pager adapter and the broadcast receiver, in tab order.
     */
    private val fragments = ArrayList<LazyLoadFragment>()

    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_approval
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        //加载tab数据
        val array = resources.getStringArray(R.array.approval_titles)
        // Each array position maps to a fixed fragment argument. For example, index 0 gives -1,
        // index 1 gives 4, and index 2 gives 0. Positions past 5 add no fragment.
        for ((index, value) in array.withIndex()) {
            when (index) {
                0 -> {
                    fragments.add(ApprovalFragment.newInstance(-1, property))
                }
                1 -> {
                    fragments.add(ApprovalFragment.newInstance(4, property))
                }
                2 -> {
                    fragments.add(ApprovalFragment.newInstance(0, property))
                }
                3 -> {
                    fragments.add(ApprovalFragment.newInstance(1, property))
                }
                4 -> {
                    fragments.add(ApprovalFragment.newInstance(2, property))
                }
                5 -> {
                    fragments.add(ApprovalFragment.newInstance(3, property))
                }
            }
        }
        // The titles are passed in the same order as the fragments, so fragment i is labelled with
        // array[i].
        val adapter = LazyPageAdapter(supportFragmentManager, fragments, array.toList())
        val viewPager: ViewPager = findViewById(R.id.vp_approval)
        viewPager.adapter = adapter

        val tabLayout: TabLayout = findViewById(R.id.tab_approval)
        tabLayout.setupWithViewPager(findViewById(R.id.vp_approval))
        for (index in array.indices) {
            // Each tab gets the tab_text layout. The selection listener below looks up
            // android.R.id.text1 inside it.
            tabLayout.getTabAt(index)?.let {
                it.setCustomView(R.layout.tab_text)
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT
                textView?.setTextColor(ContextCompat.getColor(this@ApprovalActivity, R.color.color999))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(ContextCompat.getColor(this@ApprovalActivity, R.color.colorTheme))
            }
        })

        // The listener is added after the pager is attached, so it does not run for the tab
        // already selected. Tab 0 is styled here by hand.
        val textView = tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)
        textView?.typeface = Typeface.DEFAULT_BOLD
        textView?.setTextColor(ContextCompat.getColor(this, R.color.colorTheme))

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_approval_change" -> {
                        fragments.forEach {
                            // Fragments that have not loaded yet are skipped, so only already
                            // loaded pages call lazyLoad again.
                            if (it.isDataLoaded) {
                                it.lazyLoad()
                            }
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_approval_change")
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(receiver, intentFilter)
    }

    override fun onDestroy() {
        // LocalBroadcastManager is used to unregister, matching where the receiver was registered
        // in onCreate.
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(receiver)
        super.onDestroy()
    }
}
