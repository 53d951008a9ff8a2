/*
 * Shows a toolbar whose navigation button finishes the activity, and a vertical list backed by
 * NumberAdapter that onCreate fills with ten empty-string entries.
 */
package com.sysarel.ztemployee.ui.reporform

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.NumberAdapter

class ReportFormNumbersActivity : BaseActivity() {

    /**
     * Created on first access, which is when onCreate attaches it to rv_numbers.
     */
    private val numberAdapter: NumberAdapter by lazy { NumberAdapter() }

    override fun getLayoutResId(): Int = R.layout.activity_report_form_numbers

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_numbers).apply {
            adapter = numberAdapter
            layoutManager = LinearLayoutManager(this@ReportFormNumbersActivity)
        }
        // Each empty string adds one row, so the list always starts with ten rows.
        repeat(10) {
            numberAdapter.addData("")
        }
    }
}
