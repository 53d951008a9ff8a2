/*
 * Fills each notice row with its title, insert time and the content1 field, chaining setText calls
 * so that a null holder skips all three.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.NoticeEntity

class NoticeAdapter : BaseQuickAdapter<NoticeEntity, SimpleViewHolder>(R.layout.layout_notice_item
) {
    override fun convert(helper: SimpleViewHolder?, item: NoticeEntity?) {
        helper?.setText(R.id.tv_title,item?.title)?.setText(R.id.tv_time,item?.insertTime)?.setText(R.id.tv_content,item?.content1)
    }
}
