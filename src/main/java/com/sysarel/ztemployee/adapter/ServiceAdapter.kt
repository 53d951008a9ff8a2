/*
 * Shows a house's repair orders with code and category, content, and two aligned text columns:
 * fixed labels on the left and the newline-separated values from `build` on the right.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseDetailEntity

class ServiceAdapter : BaseQuickAdapter<HouseDetailEntity.Repair, SimpleViewHolder>(R.layout.layout_service_item) {
    override fun convert(helper: SimpleViewHolder?, item: HouseDetailEntity.Repair?) {
        helper?.setText(R.id.tv_order_number, "${item?.code}\n${item?.category}")
                ?.setText(R.id.tv_theme, item?.content)
                ?.setText(R.id.tv_right_1, build(item))
                ?.setText(R.id.tv_left_1, "服务请求人\n受理时间\n完成时间\n当前受理人\n工单状态")
    }

    /**
     * Emits five lines in the same order as the left-column labels; null fields become empty lines
     * so the columns stay aligned.
     */
    private fun build(item: HouseDetailEntity.Repair?): CharSequence {
        val builder = StringBuilder()
        builder.append(item?.repairUser ?: "").append("\n")
        builder.append(item?.time ?: "").append("\n")
        builder.append(item?.handlerTime ?: "").append("\n")
        builder.append(item?.handlerUser ?: "").append("\n")
        // State codes 1 to 9 map to status labels; any other value, or a null item, leaves the
        // last line empty.
        builder.append(when (item?.state) {
            1 -> "已申请"
            2 -> "已提交"
            3 -> "处理中"
            4 -> "处理已完成"
            5 -> "已验收"
            6 -> "已回访"
            7 -> "已完成"
            8 -> "已延期"
            9 -> "已作废"
            else -> ""
        })
        return builder
    }
}
