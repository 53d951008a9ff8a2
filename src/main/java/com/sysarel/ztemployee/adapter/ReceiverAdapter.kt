/*
 * Shows each ReceiverEntity's name in a CheckedTextView row and ticks it when the entity is in the
 * mutable checked list.
 */
package com.sysarel.ztemployee.adapter

import android.widget.CheckedTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ReceiverEntity

class ReceiverAdapter :
    BaseQuickAdapter<ReceiverEntity, SimpleViewHolder>(R.layout.item_receiver) {
    var checked = arrayListOf<ReceiverEntity>()
    override fun convert(helper: SimpleViewHolder?, item: ReceiverEntity) {
        (helper?.itemView as CheckedTextView).apply {
            text = item.name
            // contains compares with the entity's equals, and a change to checked shows only once
            // the row is bound again.
            isChecked = checked.contains(item)
        }
    }

}
