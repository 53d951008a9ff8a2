/*
 * Shows the quality modification lists as a tab strip over a ViewPager, where each page is a
 * QualityFragment built with mode 2 and the optional property. onCreate builds one page per title,
 * hands pages and titles to LazyPageAdapter and replaces each tab with the tab_text view. A
 * listener keeps the selected tab bold in the theme colour and the others plain grey, and the
 * "index" extra picks the starting tab. While the activity lives, an "action_quality_task_change"
 * local broadcast reloads the pages that have already loaded.
 */
package com.sysarel.ztemployee.ui.quality

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import kotlinx.android.synthetic.main.activity_quality_modify.*

class QualityModifyActivity : BaseActivity() {
    // Every tab's fragment receives this value; without a "property" extra it is null and the
    // lists cover all of the user's projects.
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    // Assigned at the end of onCreate and unregistered in onDestroy, so it must be set before
    // onDestroy can run.
    private lateinit var receiver: BroadcastReceiver

    override fun getLayoutResId(): Int {
        return R.layout.activity_quality_modify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        val list = ArrayList<LazyLoadFragment>()
        val stringArray = resources.getStringArray(R.array.quality_modify_titles)
        // Only indexes 0 to 5 add a page, and the second argument is not always the tab position,
        // so reordering or resizing quality_modify_titles means changing this mapping as well.
        stringArray.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    // Tab 0 passes -1 rather than its own index.
                    list.add(QualityFragment.newInstance(2, -1, property))
                }
                1 -> {
                    list.add(QualityFragment.newInstance(2, index, property))

                }
                2 -> {
                    list.add(QualityFragment.newInstance(2, index, property))

                }
                3 -> {
                    list.add(QualityFragment.newInstance(2, index, property))
                }
                4 -> {
                    // Tab 4 passes 5 and tab 5 passes 0, so the fifth title shows the list
                    // requested with 5.
                    list.add(QualityFragment.newInstance(2, 5, property))

                }
                5 -> {
                    list.add(QualityFragment.newInstance(2, 0, property))

                }
            }
        }
        // Page i is paired with title i because both lists follow the array order.
        val pageAdapter = LazyPageAdapter(supportFragmentManager, list, stringArray.toList())
        vp_modify.adapter = pageAdapter
        tab_modify.setupWithViewPager(vp_modify)
        // This must run after setupWithViewPager, which creates the tabs from the adapter's
        // titles; before that getTabAt returns null and no custom view would be set.
        stringArray.forEachIndexed { index, s ->
            tab_modify.getTabAt(index)?.setCustomView(R.layout.tab_text)
        }
        tab_modify.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                val text = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                text?.textSize = 14f
                text?.typeface = Typeface.DEFAULT
                text?.setTextColor(ContextCompat.getColor(this@QualityModifyActivity, R.color.color999))

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                val text = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                text?.textSize = 14f
                text?.typeface = Typeface.DEFAULT_BOLD
                text?.setTextColor(ContextCompat.getColor(this@QualityModifyActivity, R.color.colorTheme))
            }
        })
        // Tab 0 is already selected when the listener is added, so onTabSelected never fires for
        // it, and it is styled here by hand. This must come before the select call below: with
        // index 2, selecting tab 2 greys tab 0 through onTabUnselected, while styling tab 0
        // afterwards would leave two bold tabs.
        val firstTab = tab_modify.getTabAt(0)
        val firstText = firstTab?.customView?.findViewById<TextView>(android.R.id.text1)
        firstText?.textSize = 14f
        firstText?.typeface = Typeface.DEFAULT_BOLD
        firstText?.setTextColor(ContextCompat.getColor(this, R.color.colorTheme))
        // An index with no matching tab makes getTabAt return null, so tab 0 stays selected.
        val index = intent.getIntExtra("index", 0)
        tab_modify.getTabAt(index)?.select()
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "action_quality_task_change") {
                    list.forEach {
                        // Pages whose isDataLoaded is false are skipped, so the broadcast only
                        // reloads pages that have already loaded once.
                        if (it.isDataLoaded) {
                            it.lazyLoad()
                        }
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction("action_quality_task_change")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy, so it gets no broadcast after
        // teardown while still holding the page list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
