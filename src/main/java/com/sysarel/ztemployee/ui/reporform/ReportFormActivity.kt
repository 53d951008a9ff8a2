/*
 * Lists reports as tabs in a view pager, with one web report fragment per report. The "isCockpit"
 * extra picks the toolbar title and the filter: cockpit mode keeps only reports whose isShow is 2,
 * while normal mode keeps all of them. The adapter is attached empty first. When HomeViewModel's
 * report list arrives, fragments and titles are appended and pushed into the adapter, and each tab
 * gets the tab_text custom view. The tab listener then switches text between bold colorTheme for
 * the selected tab and plain color999 for the others.
 */
package com.sysarel.ztemployee.ui.reporform

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ReportFormEntity
import com.sysarel.ztemployee.ui.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_report_form.*

// 报表
class ReportFormActivity : BaseActivity() {
    // Starts empty and is filled only when the report list arrives, after which it is handed to
    // the adapter again.
    private val fragments = ArrayList<LazyLoadFragment>()
    private val titles: ArrayList<String> = ArrayList()

    // Read from the launch intent on first use; false when the extra is absent.
    private val isCockpit: Boolean by lazy { intent.getBooleanExtra("isCockpit", false) }

    private val homeViewModel: HomeViewModel by lazy { ViewModelProviders.of(this).get(
        HomeViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        if(isCockpit){
            simpleToolbar.setText("驾驶舱")
        }else{
            simpleToolbar.setText("报表")
        }
        // titles.toList() passes a copy of the still empty titles, so later titles reach the
        // adapter only through setFragments.
        val myAdapter = LazyPageAdapter(supportFragmentManager, fragments, titles.toList())
        vp_form.adapter = myAdapter
        tab_form.setupWithViewPager(vp_form)
        showLoading()
        homeViewModel.reportForm()
        homeViewModel.reportFormModel.observe(this, androidx.lifecycle.Observer {
            // Runs for failed responses too, so the loading indicator shown above is always
            // cleared.
            dismissLoading()
            it?.let {
                if (it.status == Constants.RESPONSE_OK) {
                    it.data?.let { it1 ->
                       var list = ArrayList<ReportFormEntity>()
                        // With three reports whose isShow values are 1, 2 and 2, cockpit mode
                        // keeps the last two and builds two tabs, while normal mode builds three.
                        for (i in it1){
                            if(isCockpit){
                                if(i.isShow == 2){
                                    list.add(i)
                                }
                            }else{
                                list.add(i)
                            }
                        }
                        for (item in list) {
                            fragments.add(NewReportFormFragment.newInstance(item.url))
                            // A missing name gives an empty tab title.
                            titles.add(item.name ?: "")
                        }
                        // the pager's tabs are rebuilt when it gets its fragments, so the custom views come after
                        myAdapter.setFragments(fragments, titles.toList())
                        for ((i, s) in titles.withIndex()) {
                            // getTabAt returns null for an index with no tab, and the safe call
                            // then skips it.
                            tab_form.getTabAt(i)?.setCustomView(R.layout.tab_text)
                        }
                        // 初始化第一个tab的选中样式
                        tab_form.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                            // Only bold and colour are set here; the 14f text size is applied only
                            // once this tab is later selected or unselected.
                            setTypeface(Typeface.DEFAULT_BOLD)
                        }?.apply {
                            setTextColor(ContextCompat.getColor(this@ReportFormActivity,R.color.colorTheme))
                        }
                    }
                } else {
                    // A null message shows an empty toast.
                    Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Selection restyles the newly chosen tab and unselection restyles the previous one;
        // reselecting the same tab changes nothing.
        tab_form.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    setTextSize(14f)
                }?.apply {
                    setTypeface(Typeface.DEFAULT)
                }?.apply {
                    setTextColor(ContextCompat.getColor(this@ReportFormActivity,R.color.color999))
                }
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                p0?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    setTextSize(14f)
                }?.apply {
                    setTypeface(Typeface.DEFAULT_BOLD)
                }?.apply {
                    setTextColor(ContextCompat.getColor(this@ReportFormActivity,R.color.colorTheme))
                }
            }

        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_report_form
}
