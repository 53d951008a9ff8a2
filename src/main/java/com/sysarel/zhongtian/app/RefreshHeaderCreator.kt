/*
 * Supplies SmartRefreshLayout's default pull-to-refresh header, a plain ClassicsHeader.
 * ZTApplication registers it once in its companion initializer.
 */
package com.sysarel.zhongtian.app

import android.content.Context

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

object RefreshHeaderCreator : DefaultRefreshHeaderCreator {

    override fun createRefreshHeader(
        context: Context,
        layout: RefreshLayout
    ): ClassicsHeader {
        // This runs for each layout that gets this header, so all of them block touches on their
        // content while refreshing.
        layout.setDisableContentWhenRefresh(true)
        return ClassicsHeader(context)
    }

}
