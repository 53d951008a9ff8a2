/*
 * Menu screen that opens one of four quality activities, chosen by the id of the clicked view,
 * passing on the property received in its own intent under the same "property" key.
 */
package com.sysarel.ztemployee.ui.quality

import android.os.Bundle
import android.view.View

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity

import kotlinx.android.synthetic.main.activity_quality_type.*

import org.jetbrains.anko.startActivity

class QualityTypeActivity : BaseActivity() {
    private val property: PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    override fun getLayoutResId(): Int = R.layout.activity_quality_type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Views with other ids do nothing; the property extra is passed even when null.
     */
    fun onQualityTypeViewClick(view: View) {
        when (view.id) {
            R.id.tv_check_task -> startActivity<QualityTaskActivity>("property" to property)
            R.id.tv_review_task -> startActivity<QualityModifyCheckActivity>("property" to property)
            R.id.tv_modify_task -> startActivity<QualityModifyActivity>("property" to property)
            R.id.tv_check_plan -> startActivity<QualityPlanActivity>("property" to property)
        }
    }
}
