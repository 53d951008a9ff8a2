/*
 * Hosts a QualityFragment in fl_container, passing the property from the launching intent, and
 * closes when the toolbar navigation is tapped.
 */
package com.sysarel.ztemployee.ui.quality

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import kotlinx.android.synthetic.main.activity_quality_plan.*

class QualityPlanActivity : BaseActivity() {

    private val property by lazy {
        // Can be null if the extra is absent; it is passed on to the fragment as is.
        intent.getParcelableExtra<PropertyEntity>("property")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        // Uses replace rather than add, so a fragment already in fl_container is swapped out.
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_container,
            QualityFragment.newInstance(0, 0, property)
        ).commit()
    }

    override fun getLayoutResId(): Int = R.layout.activity_quality_plan
}
