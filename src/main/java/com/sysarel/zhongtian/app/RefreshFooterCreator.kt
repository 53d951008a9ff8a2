/*
 * Supplies SmartRefreshLayout's default load-more footer, a ClassicsFooter with drawable size 20.
 * ZTApplication registers it once in its companion initializer.
 */
package com.sysarel.zhongtian.app

import android.content.Context

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

object RefreshFooterCreator : DefaultRefreshFooterCreator {

    override fun createRefreshFooter(
        context: Context,
        layout: RefreshLayout
    ): ClassicsFooter {
        return ClassicsFooter(context).setDrawableSize(20F)
    }
}
