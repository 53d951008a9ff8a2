/*
 * Gives each house tab empty lazy-load hooks and one bindData entry through which the activity
 * pushes fetched house details.
 */
package com.sysarel.ztemployee.ui.house

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.ztemployee.entity.HouseDetailEntity

/**
 * @PackageName  : com.sysarel.ztemployee.ui.house
 */
abstract  class AbsHouseFragment : LazyLoadFragment(){
    override fun lazyLoad() {
    }

    override fun initPrepare() {
    }

    abstract fun bindData(house: HouseDetailEntity?)
}
