/*
 * Hosts an owner detail screen of three paged tabs (profile, houses and parking), each built with
 * the same owner id taken from the launching intent. The activity sets up the pager and tab strip
 * and styles the tabs so the selected one is bold in the theme color. It then observes a
 * view-model result and asks for it once. That single answer is pushed to every live tab fragment
 * through bindData.
 */
package com.sysarel.ztemployee.ui.owner

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.OwnerInfoEntity
import com.sysarel.ztemployee.ui.viewmodel.OwnerViewModel
import kotlinx.android.synthetic.main.activity_owner_info.*

class OwnerInfoActivity : BaseActivity() {
    // A missing extra becomes an empty string, which is still passed to every fragment and to the
    // query.
    private val ownerId by lazy {
        intent.getStringExtra("ownerId") ?: ""
    }
    private val fragments = ArrayList<LazyLoadFragment>()

    // Scoped to this activity, so the view model and its live data outlive a rotation.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OwnerViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_owner_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (findViewById<SimpleToolbar>(R.id.simpleToolbar)).setNavigationOnClickListener {
            finish()
        }

        // The title array supplies the tab labels and also drives the custom-view loop below, so
        // its order must match the three fragments added here.
        val titles = resources.getStringArray(R.array.owner_titles)
        fragments.add(OwnerInfoFragment.newInstance(ownerId))
        fragments.add(OwnerHouseFragment.newInstance(ownerId))
        fragments.add(OwnerParkingFragment.newInstance(ownerId))

        val lazyPageAdapter = LazyPageAdapter(supportFragmentManager, fragments, titles.toList())
        // The page limit set below is 3 for three pages, so every page stays in range and its
        // fragment remains registered in the fragment manager when the observer looks for it.
        vp_owner.adapter = lazyPageAdapter
        tab_owner.setupWithViewPager(vp_owner)

        //可预加载
        vp_owner.offscreenPageLimit = 3

        var index = 0
        // Positions 0, 1 and 2 get left, middle and right tab layouts; any further title gets no
        // custom view, and the text view lookups below then yield null and do nothing.
        titles.forEach { _ ->
            val tab = tab_owner.getTabAt(index)
            when (index) {
                0 -> {
                    tab?.setCustomView(R.layout.tab_text_left)
                }
                1 -> {
                    tab?.setCustomView(R.layout.tab_text)
                }
                2 -> {
                    tab?.setCustomView(R.layout.tab_text_right)
                }
            }
            index++
        }

        tab_owner.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Both callbacks look up android.R.id.text1 inside the custom view, so each tab layout
            // must hold a TextView with that id.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT
                textView?.setTextColor(ContextCompat.getColor(this@OwnerInfoActivity,R.color.color999))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val textView = tab?.customView?.findViewById<TextView>(android.R.id.text1)
                textView?.textSize = 14f
                textView?.typeface = Typeface.DEFAULT_BOLD
                textView?.setTextColor(ContextCompat.getColor(this@OwnerInfoActivity,R.color.colorTheme))
            }

        })
        // The listener was added after tab 0 was already selected, so it never fires for that tab;
        // the first tab gets its bold theme styling here by hand.
        val textView = tab_owner.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)
        textView?.typeface = Typeface.DEFAULT_BOLD
        textView?.setTextColor(ContextCompat.getColor(this,R.color.colorTheme))


        // Every tab the pager shows (after a rotation, the restored ones) that extends
        // AbsOwnerFragment gets the same entity. Any status other than 200 shows the message and
        // closes the screen. Both paths dismiss the loading shown below.
        viewModel.ownerInfoModel.observe(this, Observer<HttpResult<OwnerInfoEntity>> {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                supportFragmentManager.fragments.forEach { f ->
                    (f as? AbsOwnerFragment)?.bindData(it.data)
                }
            } else {
                // A null message shows an empty toast just before the screen closes.
                Toast.makeText(this
                    , it.msg ?: ""
                    , Toast.LENGTH_SHORT).show()
                finish()
            }
        })
        showLoading()
        // One query fills all three tabs, and the observer above handles the result.
        // asked once the pager has made its pages, so a quick answer finds every tab's view
        vp_owner.post { viewModel.queryOwnerInfo(ownerId) }

    }
}
