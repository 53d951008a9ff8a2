/*
 * Displays the report-form types layout and finishes the activity when the toolbar's navigation
 * button is tapped; it holds no other state.
 */
package com.sysarel.ztemployee.ui.reporform

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R

class ReportFormTypesActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_report_form_types

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }
    }
}
