package com.sysarel.zhongtian.base.lazy

import android.os.Bundle
import android.view.View
import com.sysarel.zhongtian.base.BaseFragment

/**
 * A page that fetches its data only when first shown: initPrepare runs once the view exists,
 * lazyLoad the first time the page is resumed (in a LazyPageAdapter only the current page is).
 * isDataLoaded tells hosts which pages to reload; it drops back to false with the view.
 */
abstract class LazyLoadFragment : BaseFragment() {

    var isDataLoaded = false
        private set

    abstract fun initPrepare()

    abstract fun lazyLoad()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPrepare()
    }

    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) {
            isDataLoaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        isDataLoaded = false
        super.onDestroyView()
    }
}
