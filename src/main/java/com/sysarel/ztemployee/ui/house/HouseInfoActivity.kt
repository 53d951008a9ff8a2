/*
 * Hosts the house detail screen, where four tab fragments share one pager and a single house query
 * supplies all of them. onCreate builds the pages and styles the tabs first. It then registers the
 * observer, shows loading and posts the query. Selected tab labels are bold in colorTheme and
 * unselected ones plain in color999. The first tab gets the bold style directly, because the
 * listener is added after that tab is already selected.
 */
package com.sysarel.ztemployee.ui.house

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.viewmodel.HouseViewModel

class HouseInfoActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the intent has no houseId extra, so the fragments and the
     * query always get a non-null id.
     */
    private val houseId: String by lazy {
        intent.getStringExtra("houseId") ?: ""
    }
    /**
     * The order of additions sets the page order, which must match the order of the house_titles
     * array used for the tab labels.
     */
    private val fragments = ArrayList<LazyLoadFragment>()
    private val viewModel: HouseViewModel by lazy { ViewModelProviders.of(this).get(HouseViewModel::class.java) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_house_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            finish()
        }
        val stringArray = resources.getStringArray(R.array.house_titles)
        fragments.add(HouseInfoFragment.newInstance(houseId))
        fragments.add(HouseOwnerFragment.newInstance(houseId))
        fragments.add(HouseServiceFragment.newInstance(houseId))
        fragments.add(HouseCostFragment.newInstance(houseId))
        val adapter = LazyPageAdapter(supportFragmentManager, fragments, stringArray.toList())
        findViewById<ViewPager>(R.id.vp_house).adapter = adapter
        findViewById<TabLayout>(R.id.tab_house).setupWithViewPager(findViewById<ViewPager>(R.id.vp_house))
        // A limit of 4 with four pages keeps every page alive whichever tab is current. All four
        // fragments therefore stay in the fragment manager and can receive bindData.
        findViewById<ViewPager>(R.id.vp_house).offscreenPageLimit = 4
        var index = 0
        // Gives each tab the tab_text custom view. If the titles array had more entries than
        // pages, getTabAt returns null for the extra indexes and the safe call skips them.
        stringArray.forEach {
            findViewById<TabLayout>(R.id.tab_house).getTabAt(index++)?.setCustomView(R.layout.tab_text)
        }
        findViewById<TabLayout>(R.id.tab_house).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Both callbacks set 14 so that selected and unselected labels keep the same size and
            // differ only in weight and colour.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    textSize = 14f
                    typeface = Typeface.DEFAULT
                    setTextColor(ContextCompat.getColor(this@HouseInfoActivity,R.color.color999))

                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColor(this@HouseInfoActivity,R.color.colorTheme))

                }

            }

        })
        findViewById<TabLayout>(R.id.tab_house).getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)?.apply {
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(this@HouseInfoActivity,R.color.colorTheme))

        }
        // Loading is dismissed on any reply. Status 200 hands the same data to every tab the pager
        // shows (after a rotation, the restored ones). Anything else shows msg and closes the screen.
        viewModel.houseInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The safe cast skips any fragment in the manager that is not an AbsHouseFragment.
                supportFragmentManager.fragments.forEach { fragment ->
                    (fragment as? AbsHouseFragment)?.bindData(it.data)
                }
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                finish()

            }
        })
        showLoading()
        // asked once the pager has made its pages, so a quick answer finds every tab's view
        findViewById<ViewPager>(R.id.vp_house).post { viewModel.queryHousesInfo(houseId) }
    }
}
