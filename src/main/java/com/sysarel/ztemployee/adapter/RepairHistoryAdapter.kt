/*
 * Binds repair records into the history item layout: classification picks the location text and
 * kind caption, state picks the status label and colour, and repairLevelColor tints the location
 * text.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairEntity

class RepairHistoryAdapter :
    BaseQuickAdapter<RepairEntity, SimpleViewHolder>(R.layout.layout_history_item) {
    override fun convert(helper: SimpleViewHolder?, item: RepairEntity?) {
        helper?.setText(
            R.id.tv_content,
            when (item?.classification) {
                "1" -> item.houses
                "2" -> item.repairAddress
                "3" -> item.deviceName
                else -> ""
            }
        )?.setText(
            R.id.tv_state,
            when (item?.state) {
                // Codes 3 and 6 share the same pending label; a null item or any code outside 1 to
                // 10 shows nothing.
                1 -> "已申请"
                2 -> "已提交"
                3 -> "待办"
                4 -> "待验收"
                5 -> "延期待办"
                6 -> "待办"
                7 -> "超时待办"
                8 -> "已完成"
                9 -> "已作废"
                10 -> "已转派"
                else -> ""
            }
        )?.setTextColor(
            R.id.tv_state,
            ContextCompat.getColor(
                mContext,
                when (item?.state) {
                    // Codes 2, 3, 4, 6 and 7 use colorYellow; all others, including completed 8,
                    // use colorBlack40.
                    2, 3, 4, 6, 7 -> R.color.colorYellow
                    else -> R.color.colorBlack40
                }
            )
        )?.setText(
            R.id.tv_repair_sn,
            item?.code
        )?.setText(
            R.id.tv_time,
            "${
                when (item?.classification) {
                    "1" -> "户内报修"
                    "2" -> "公区报修"
                    "3" -> "设备报修"
                    else -> ""
                }
            }  报修时间：${item?.time}"
        )?.setTextColor(
            R.id.tv_content,
            Color.parseColor(
                when {
                    // Falls back to #CC000000 when no level colour is present or the repair is
                    // completed (state 8). Otherwise the stored string goes straight to
                    // Color.parseColor, which throws IllegalArgumentException on a format it does
                    // not accept, such as one without a leading #.
                    item?.repairLevelColor.isNullOrEmpty() -> "#CC000000"
                    item?.state == 8 -> "#CC000000"
                    else -> item?.repairLevelColor
                }
            )
        )
    }
}
