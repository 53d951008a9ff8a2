/*
 * Shows repair records in a tabbed ViewPager with one lazy-loading fragment per tab title, plus
 * type and source toggles, a search box and a draft-count badge. All filtering goes through the
 * shared repairFilter. Toggles and search rewrite it with buildRepairFilter, then reload asks
 * every fragment whose data is already loaded to load again, and fragments not yet loaded are
 * skipped. A local broadcast with action "action_repair_change" triggers the same refresh without
 * rebuilding the filter. The receiver is registered at the end of onCreate and unregistered in
 * onDestroy.
 */
package com.sysarel.ztemployee.ui.repair

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.core.view.forEach
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairFilter
import com.sysarel.ztemployee.extension.getDatabase

import kotlinx.android.synthetic.main.activity_repair_history.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class RepairHistoryActivity : BaseActivity() {

    private lateinit var receiver: BroadcastReceiver
    /**
     * Keyed by fixed slots 0 to 2, and SparseArray iterates in ascending key order, so the joined
     * string follows slot order rather than click order: checking the device chip (key 2) and then
     * the indoor chip (key 0) yields "1,3".
     */
    private val types = SparseArray<String>()
    private val sources = SparseArray<String>()
    private val fragments = ArrayList<LazyLoadFragment>()
    /**
     * Rewritten in place before each reload, so anything holding this instance sees the current
     * values.
     */
    val repairFilter = RepairFilter()
    /**
     * Read from the "property" extra on first access and cached; it is null when the extra is
     * absent.
     */
    private val property : PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener { finish() }
        repairFilter.status = intent.getStringExtra("status")
        repairFilter.property = property
        // Both sparse arrays are still empty here, so types and sources both start as empty
        // strings.
        buildRepairFilter()

        val titles = resources.getStringArray(R.array.repair_history_titles)
        // each tab position maps to the repair status its fragment lists
        titles.forEachIndexed { index, _ ->
            when(index) {
                // Only indices 0 to 6 add a fragment, while the adapter receives the full title
                // list.
                0 -> fragments.add(RepairHistoryFragment.newInstance(0))
                1 -> fragments.add(RepairHistoryFragment.newInstance(2))
                2 -> fragments.add(RepairHistoryFragment.newInstance(3))
                3 -> fragments.add(RepairHistoryFragment.newInstance(5))
                4 -> fragments.add(RepairHistoryFragment.newInstance(4))
                5 -> fragments.add(RepairHistoryFragment.newInstance(9))
                6 -> fragments.add(RepairHistoryFragment.newInstance(10))
            }
        }
        val adapter = LazyPageAdapter(supportFragmentManager,
            fragments,titles.toList())
        vp_history.adapter = adapter
        tab_history.setupWithViewPager(vp_history)
        // Custom views are set after setupWithViewPager because that call rebuilds the tabs from
        // the adapter, which would drop any views set earlier.
        titles.forEachIndexed { index, _ ->
            val tab = tab_history.getTabAt(index)
            tab?.setCustomView(R.layout.tab_text_number)
        }

        tab_history.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // The custom tab layout must contain a TextView with android.R.id.text1; if it
                // does not, the safe calls make this a no-op.
                val textView = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT
                textView?.textColor = ContextCompat.getColor(this@RepairHistoryActivity, R.color.color999)
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                val textView = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.textColor = ContextCompat.getColor(this@RepairHistoryActivity, R.color.colorTheme)
            }
        })
        fl_draft.setOnClickListener {
            startActivity<RepairDraftActivity>()
        }

        ll_filter.forEach {
            it.setOnClickListener {
                // The checked state is read at click time and decides whether the slot is added or
                // removed. A child with any other id still falls through to the search reset and
                // reload below.
                when(it.id) {
                    R.id.tv_device -> {
                        if (tv_device.isChecked) {
                            types.put(2, "3")
                        } else {
                            types.remove(2)
                        }
                    }
                    R.id.tv_public -> {
                        if (tv_public.isChecked) {
                            types.put(1, "2")
                        } else {
                            types.remove(1)
                        }
                    }
                    R.id.tv_indoor -> {
                        if (tv_indoor.isChecked) {
                            types.put(0, "1")
                        } else {
                            types.remove(0)
                        }
                    }
                    R.id.tv_owner -> {
                        if (tv_owner.isChecked) {
                            sources.put(0, "1")
                        } else {
                            sources.remove(0)
                        }
                    }
                    R.id.tv_employee -> {
                        if (tv_employee.isChecked) {
                            sources.put(1, "2")
                        } else {
                            sources.remove(1)
                        }
                    }
                }
                // Any toggle drops the search term from the filter but leaves the text in
                // edt_search.
                repairFilter.search = ""
                reload()
            }
        }
        edt_search.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH && edt_search.text.isNotEmpty()) {
                repairFilter.search = edt_search.text.toString()
                hideKeyboard()
                reload()
            }
            false
        }
        // The badge count is computed once, during onCreate.
        val draftCount = getDatabase(this).queryDraftCount()
        if (draftCount > 0) {
            tv_unread.visibility = View.VISIBLE
            tv_unread.text = "$draftCount"
        } else {
            tv_unread.visibility = View.GONE
        }

        // Tab 0 is selected by setupWithViewPager before its custom view exists, so the listener
        // never styles it; this applies the selected style by hand. If index is later non-zero,
        // onTabUnselected resets tab 0 to grey.
        markFirstTabSelected()

        val index = intent.getIntExtra("index", 0);
        val tab = tab_history.getTabAt(index)
        tab?.select()

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Actions other than "action_repair_change" are ignored. The filter is not rebuilt
                // here; it keeps whatever values the last reload set.
                when(intent?.action) {
                    "action_repair_change" -> {
                        fragments.forEach {
                            if (it.isDataLoaded) {
                                it.lazyLoad()
                            }
                        }
                    }
                }
            }

        }
        val filter = IntentFilter()
        filter.addAction("action_repair_change")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    private fun markFirstTabSelected() {
        tab_history.getTabAt(0)?.customView
            ?.findViewById<TextView>(android.R.id.text1)?.let {
                it.typeface = Typeface.DEFAULT_BOLD
                it.textColor = ContextCompat.getColor(this, R.color.colorTheme)
            }
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Joins each array with trailing commas and drops the last character: types {0:"1", 2:"3"}
     * builds "1,3," and stores "1,3". Empty arrays store an empty string.
     */
    private fun buildRepairFilter() {
        val typesStringBuilder = StringBuilder()
        types.forEach { _, value ->
            typesStringBuilder.append(value)
            typesStringBuilder.append(",")
        }

        val sourcesStringBuilder = StringBuilder()
        sources.forEach { _, value ->
            sourcesStringBuilder.append(value)
            sourcesStringBuilder.append(",")
        }
        repairFilter.types = if (typesStringBuilder.isNotEmpty()) {
            typesStringBuilder.substring(0, typesStringBuilder.length - 1)
        } else {
            typesStringBuilder.toString()
        }

        repairFilter.sources = if (sourcesStringBuilder.isNotEmpty()) {
            sourcesStringBuilder.substring(0, sourcesStringBuilder.length - 1)
        } else {
            sourcesStringBuilder.toString()
        }
    }

    /**
     * Fragments whose data has not been loaded yet are skipped.
     */
    private fun reload() {
        buildRepairFilter()
        fragments.forEach {
           if (it.isDataLoaded) {
               it.lazyLoad()
           }
        }
    }

    override fun onDestroy() {
        // Unregistered with the same LocalBroadcastManager instance that registered it in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

}
