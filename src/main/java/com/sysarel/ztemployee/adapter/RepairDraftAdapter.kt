/*
 * Lists saved repair drafts in the history item layout, using the draft label as status and
 * letting the draft's type choose both the location text and the repair-kind caption.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.DraftEntity

/**
 * 报修草稿
 */
class RepairDraftAdapter :
    BaseQuickAdapter<DraftEntity, SimpleViewHolder>(R.layout.layout_history_item) {
    override fun convert(helper: SimpleViewHolder?, item: DraftEntity?) {
        // Type 1 shows houses and type 2 repairAddress; any other type, including a null item or
        // type, falls to deviceAddress and the device caption. tv_time reads as kind, then the
        // repair-time label, a full-width colon and createTime.
        helper?.setText(
            R.id.tv_repair_sn,
            when (item?.type) {
                1L -> item?.content?.houses
                2L -> item?.content?.repairAddress
                else -> item?.content?.deviceAddress
            }
        )?.setText(
            R.id.tv_state,
            mContext.getString(R.string.draft)
        )?.setText(
            R.id.tv_content,
            item?.content?.content
        )?.setText(
            R.id.tv_time,
            "${
                mContext.getString(
                    when (item?.type) {
                        1L -> R.string.indoor_repair
                        2L -> R.string.public_repair
                        else -> R.string.device_repair
                    }
                )
            } ${mContext.getString(R.string.repair_time)}：${item?.createTime}"
        )
    }
}
