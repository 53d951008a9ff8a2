/*
 * Shows a visitor history row with time, name and a status label whose colour and text both come
 * from state.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.VisitorListEntity

class VisitorHistoryAdapter : BaseQuickAdapter<VisitorListEntity, SimpleViewHolder>(R.layout.layout_visitor_history_item) {
    override fun convert(helper: SimpleViewHolder?, item: VisitorListEntity?) {
        // State is matched twice, once for colour and once for text, so a new state needs both
        // when blocks updated.
        helper?.setText(R.id.tv_name, item?.time)
            ?.setText(R.id.tv_autograph, item?.name)
            ?.setTextColor(R.id.tv_visit_status, Color.parseColor(when (item?.state) {
                // parseColor reads eight-digit values as ARGB, so the state 2 colour carries an
                // alpha byte, and other states or a null item get opaque black.
                1 -> {
                    "#FFAC2D"
                }
                2 -> {
                    "#66000000"
                }
                3 -> {
                    "#FF3535"
                }
                else -> {
                    "#000000"
                }
            }))
            ?.setText(R.id.tv_visit_status, when (item?.state) {
                // Any state but 1, 2 or 3, including a null item, leaves the label blank.
                1 -> {
                    "等待到访"
                }
                2 -> {
                    "已到访"
                }
                3 -> {
                    "未到访"
                }
                else -> {
                    ""
                }
            })
    }
}
