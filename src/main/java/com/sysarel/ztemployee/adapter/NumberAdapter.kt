/*
 * Inflates layout_numbers_item for each string in the list but binds nothing, so every row shows
 * the layout exactly as inflated.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R

class NumberAdapter : BaseQuickAdapter<String,SimpleViewHolder>(R.layout.layout_numbers_item) {

    override fun convert(helper: SimpleViewHolder?, item: String?) {

    }
}
