/*
 * Shows a tabbed pager of QualityFragment pages for the property passed in the intent, one page
 * for each of the first five quality_task_titles, all with taskType 1 and a status chosen by tab
 * position. Each tab uses a custom text view that is bold and in the theme colour when selected
 * and grey otherwise. An optional "index" extra picks the opening tab. A local
 * "action_quality_task_change" broadcast makes every already-loaded page reload; the receiver is
 * registered in onCreate and released in onDestroy.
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
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity

import kotlinx.android.synthetic.main.activity_quality_task.*

import kotlin.collections.ArrayList

class QualityTaskActivity : BaseActivity() {
    /**
     * Null when the extra is absent; every page still receives it as-is.
     */
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    override fun getLayoutResId(): Int = R.layout.activity_quality_task

    private lateinit var receiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        var position = 0
        val list = ArrayList<QualityFragment>()
        val titles = resources.getStringArray(R.array.quality_task_titles)
        titles.forEach {
            // Post-increment compares the old value, so the titles map to statuses -1, 1, 2, 5 and
            // 4 in that order, and a sixth title or later adds no page.
            when(position++){
                0 -> list.add(QualityFragment.newInstance(taskType = 1, status = -1, property = property))
                1 -> list.add(QualityFragment.newInstance(taskType = 1, status = 1, property = property))
                2 -> list.add(QualityFragment.newInstance(taskType = 1, status = 2, property = property))
                3 -> list.add(QualityFragment.newInstance(taskType = 1, status = 5, property = property))
                4 -> list.add(QualityFragment.newInstance(taskType = 1, status = 4, property = property))
            }
        }
        // Pages and titles are paired by index, so the list order must match the title array.
        val adapter = LazyPageAdapter(supportFragmentManager, list, titles.toList())
        vp_task.adapter = adapter
        tab_task.setupWithViewPager(vp_task)

        // Runs after setupWithViewPager because that call creates the tabs whose views are
        // replaced here.
        for (i in 0 until titles.size) {
            tab_task.getTabAt(i)?.setCustomView(R.layout.tab_text)
        }

        tab_task.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                // If tab_text has no view with id text1, this is null and the tab is left
                // unstyled.
                val tabText = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                tabText?.textSize = 14f
                tabText?.typeface = Typeface.DEFAULT_BOLD
                tabText?.setTextColor(ContextCompat.getColor(this@QualityTaskActivity, R.color.colorTheme))
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                val tabText = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                tabText?.textSize = 14f
                tabText?.typeface = Typeface.DEFAULT
                tabText?.setTextColor(ContextCompat.getColor(this@QualityTaskActivity, R.color.color999))
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })
        // The first tab is already selected before the listener is added, so it is styled by hand
        // here.
        tab_task.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)?.let {
            it.textSize = 14f
            it.typeface = Typeface.DEFAULT_BOLD
            it.setTextColor(ContextCompat.getColor(this@QualityTaskActivity, R.color.colorTheme))
        }

        // For an index outside the tab range, getTabAt returns null and tab 0 stays selected; a
        // valid index fires onTabSelected, restyling both tabs.
        val index: Int = intent.getIntExtra("index", 0)
        tab_task.getTabAt(index)?.select()

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_quality_task_change" -> list.forEach {
                        // Pages that have not loaded yet are skipped; they load lazily when first
                        // shown.
                        if (it.isDataLoaded) it.lazyLoad()
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("action_quality_task_change")
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            intentFilter
        )
    }

    override fun onDestroy() {
        // Paired with the registration in onCreate; the receiver holds the page list and must not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
