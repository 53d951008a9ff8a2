/*
 * Lists properties one row each, with the property's name as the title and its address as the
 * content; a null item passes null text to both views.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity

class MyHouseAdapter : BaseQuickAdapter<PropertyEntity,SimpleViewHolder>(R.layout.layout_my_house_item) {

    override fun convert(helper: SimpleViewHolder?, item: PropertyEntity?) {
        helper?.setText(R.id.tv_house_title,item?.name)
        helper?.setText(R.id.tv_house_content,item?.address)
    }
}
