package com.sysarel.zhongtian.base.lazy

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager of fragments with tab titles. Only the current page is resumed, which is what starts a
 * LazyLoadFragment's first load.
 */
class LazyPageAdapter(
    fm: FragmentManager,
    fragments: List<Fragment>,
    titles: List<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    // copies, so a caller adding to its own list does not change the count behind the pager's back
    private val fragments = ArrayList(fragments)
    private val titles = ArrayList(titles)

    /**
     * Replaces the pages and titles and tells the pager.
     */
    fun setFragments(fragments: List<Fragment>, titles: List<String>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
