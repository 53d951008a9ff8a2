/*
 * Fills each message row with the message's insert time, content and title.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.MessageEntity

class MessageAdapter : BaseQuickAdapter<MessageEntity, SimpleViewHolder>(R.layout.layout_message_item) {
    override fun convert(helper: SimpleViewHolder?, item: MessageEntity?) {
        // Each setText returns the holder, so the calls chain, and the safe calls turn the whole
        // chain into a no-op when the holder is null.
        helper?.setText(R.id.tv_time, item?.insertTime)?.setText(R.id.tv_content, item?.content)?.setText(R.id.tv_title, item?.title)
    }
}
