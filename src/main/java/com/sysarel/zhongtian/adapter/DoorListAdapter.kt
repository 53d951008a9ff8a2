/*
 * Fills each door row with only the door's name; a null item or name is passed to setText as it
 * is.
 */
package com.sysarel.zhongtian.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.helper.SimpleViewHolder

class DoorListAdapter : BaseQuickAdapter<Door, SimpleViewHolder>(R.layout.layout_door_list_item) {


    override fun convert(helper: SimpleViewHolder?, item: Door?) {
        helper?.setText(R.id.door_name,item?.name)
    }
}
