/*
 * Shows each menu entry as one TextView whose text and drawable resource both come from the entry.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.MenuEntity

class MenuAdapter : BaseQuickAdapter<MenuEntity,SimpleViewHolder>(R.layout.layout_menu_item) {
    override fun convert(helper: SimpleViewHolder?, item: MenuEntity?) {
        // A null item or field falls back to empty text and resource 0, and only the second of the
        // four drawable arguments carries the icon.
        helper?.setTextWithDrawable(R.id.tv_menu,item?.text?:"",0,item?.resId?:0,0,0)
    }
}
