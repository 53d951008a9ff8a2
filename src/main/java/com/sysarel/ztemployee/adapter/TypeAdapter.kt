/*
 * Binds each TypeEntity's name into a single text view of a reused list item layout.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TypeEntity

class TypeAdapter : BaseQuickAdapter<TypeEntity, SimpleViewHolder>(R.layout.layout_building_list_item) {
    override fun convert(helper: SimpleViewHolder?, item: TypeEntity?) {
        helper?.setText(R.id.tv_text, item?.name)
    }
}
