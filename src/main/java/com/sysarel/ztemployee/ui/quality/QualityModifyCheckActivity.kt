/*
 * Shows the rectification acceptance lists as three tabs over a ViewPager, where each page is a
 * QualityFragment built with mode 3 and the optional property. The layout mirrors the modification
 * screen: the adapter pairs pages with titles, the tab_text views are styled by a selection
 * listener, and the "index" extra picks the first tab. A local "action_quality_task_change"
 * broadcast reloads only the pages that have already loaded, and the receiver lives from onCreate
 * to onDestroy.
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
import kotlinx.android.synthetic.main.activity_quality_modify_check.*

class QualityModifyCheckActivity : BaseActivity(){

    // Read once on first use; a missing "property" extra leaves it null, and that null is passed
    // on to every page.
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    // Set at the end of onCreate and unregistered in onDestroy.
    private lateinit var receiver: BroadcastReceiver

    override fun getLayoutResId(): Int {
        return R.layout.activity_quality_modify_check
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar title is set in code for this screen.
        simpleToolbar.setText("整改验收")
        simpleToolbar.setNavigationOnClickListener { finish() }
        val list = ArrayList<LazyLoadFragment>()
        val stringArray = resources.getStringArray(R.array.quality_modify_check_titles)
        // Only indexes 0 to 2 add a page. Tab 0 passes -1 instead of its index while tabs 1 and 2
        // pass their own index, so the title array and this mapping must change together.
        stringArray.forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    list.add(QualityFragment.newInstance(3, -1, property))
                }
                1 -> {
                    list.add(QualityFragment.newInstance(3, index, property))
                }
                2 -> {
                    list.add(QualityFragment.newInstance(3, index, property))
                }
            }
        }
        // Page i lines up with title i because both follow the array order.
        val pageAdapter = LazyPageAdapter(supportFragmentManager, list, stringArray.toList())
        vp_modify.adapter = pageAdapter
        tab_modify.setupWithViewPager(vp_modify)
        // The tabs only exist after setupWithViewPager, so custom views are attached here and not
        // earlier.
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
                text?.setTextColor(ContextCompat.getColor(this@QualityModifyCheckActivity, R.color.color999))

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                val text = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                text?.textSize = 14f
                text?.typeface = Typeface.DEFAULT_BOLD
                text?.setTextColor(ContextCompat.getColor(this@QualityModifyCheckActivity, R.color.colorTheme))
            }
        })
        // The listener never fires for the already-selected tab 0, so it is bolded by hand before
        // the select call below. That call then greys it through onTabUnselected when another
        // index is chosen.
        val firstTab = tab_modify.getTabAt(0)
        val firstText = firstTab?.customView?.findViewById<TextView>(android.R.id.text1)
        firstText?.textSize = 14f
        firstText?.typeface = Typeface.DEFAULT_BOLD
        firstText?.setTextColor(ContextCompat.getColor(this, R.color.colorTheme))
        // An index of 3 or more finds no tab, and tab 0 stays selected.
        val index = intent.getIntExtra("index", 0)
        tab_modify.getTabAt(index)?.select()
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "action_quality_task_change") {
                    list.forEach {
                        // Pages not yet loaded are skipped, and each loaded page runs lazyLoad
                        // again to refresh.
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
        // Unregistering before super.onDestroy stops broadcasts from reaching pages that are being
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

}
