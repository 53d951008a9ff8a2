/*
 * Shows one of four ReportFormDataFragment children in the fl_container frame and switches between
 * them with the rg_time radio group. The children are built once, lazily, and all carry the same
 * type value. currentPosition records which child is visible, so each switch can hide that child
 * while showing the new one. lazyLoad shows the child at currentPosition with nothing to hide.
 */
package com.sysarel.ztemployee.ui.reporform

import android.os.Bundle
import android.widget.RadioGroup
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.FragmentHelper
import com.sysarel.ztemployee.R

class ReportFormFragment : LazyLoadFragment() {

    /**
     * Index into fragments, kept between 0 and 3; it is updated only after showHideFragment, so
     * the old value still names the child to hide.
     */
    private var currentPosition = 0
    /**
     * Read from the "type" argument, falling back to 0 when there are no arguments or the key is
     * absent.
     */
    private val type: Int by lazy { arguments?.getInt("type", 0) ?: 0 }
    private val fragments: Array<ReportFormDataFragment> by lazy {
        arrayOf(
            ReportFormDataFragment.newInstance(type, 0),
            ReportFormDataFragment.newInstance(type, 1),
            ReportFormDataFragment.newInstance(type, 2),
            ReportFormDataFragment.newInstance(type, 4)
        )
    }

    override fun getLayoutResId(): Int = R.layout.fragment_report_form

    override fun initPrepare() {
        requireView().findViewById<RadioGroup>(R.id.rg_time).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_today -> {
                    FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[0], fragments[currentPosition])
                    currentPosition = 0
                }
                R.id.rb_week -> {
                    FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[1], fragments[currentPosition])
                    currentPosition = 1
                }
                R.id.rb_month -> {
                    FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[2], fragments[currentPosition])
                    currentPosition = 2
                }
                R.id.rb_year -> {
                    FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[3], fragments[currentPosition])
                    currentPosition = 3
                }
            }
        }
    }

    override fun lazyLoad() {
        FragmentHelper.showHideFragment(childFragmentManager, R.id.fl_container, fragments[currentPosition], null)
    }

    companion object {
        /**
         * Stores url under the "url" key of the new fragment's arguments.
         */
        fun newInstance(url: String): ReportFormFragment {
            val fragment = ReportFormFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
