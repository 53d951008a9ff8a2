/*
 * Base for owner fragments that stubs out both lazy-load hooks and makes subclasses render a
 * possibly null owner.
 */
package com.sysarel.ztemployee.ui.owner

import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.ztemployee.entity.OwnerInfoEntity

abstract class AbsOwnerFragment : LazyLoadFragment() {

    override fun initPrepare() {

    }

    override fun lazyLoad() {

    }

    abstract fun bindData(owner: OwnerInfoEntity?)

}
