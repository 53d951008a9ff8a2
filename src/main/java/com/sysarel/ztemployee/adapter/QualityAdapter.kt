/*
 * Binds QualityEntity rows into one shared item layout in one of four forms chosen by superType: 0
 * and 1 show inspection plans, and 2 and 3 show rectification records. Each form fills tv_titles
 * with a newline-joined column of labels and tv_contents with a newline-joined column of values,
 * so both strings must keep the same number of lines in the same order. State codes are strings
 * that map to a label and a colour in tv_state, and an unknown or null code gives an empty label.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.QualityEntity
import java.util.Date

/**
 * superType is a val, so one adapter always renders the same form; values other than 0 to 3 bind
 * nothing and leave every view at its layout defaults.
 */
class QualityAdapter(private val superType: Int) :
    BaseQuickAdapter<QualityEntity, SimpleViewHolder>(R.layout.layout_quality_item) {
    /**
     * Every branch hides view_last; string templates print a null entity field as the text "null".
     */
    override fun convert(helper: SimpleViewHolder?, item: QualityEntity?) {
        when (superType) {
            // Plan form without status: tv_state is never set here, and the plan name fills the
            // label row.
            0 -> {
                helper?.setText(
                    R.id.tv_contents,
                    "${item?.profession}\n${item?.user}\n${item?.planTime}"
                )
                    ?.setText(
                        R.id.tv_titles,
                        "检查专业\n检查人\n计划日期"
                    )
                    ?.setGone(
                        R.id.view_last,
                        true
                    )
                    ?.setText(
                        R.id.tv_label_content,
                        "计划名称"
                    )
                    ?.setText(
                        R.id.tv_label_value,
                        item?.name
                    )
            }
            // Completed plans (state "2") get a fourth label/value row holding time; every other
            // state, null included, shows three rows.
            1 -> {
                // Codes 1, 3, 5 and 6 colour the state text #FFAC2D; all others, null included,
                // use #66000000.
                helper?.setText(
                    R.id.tv_label_value,
                    item?.name
                )
                    ?.setText(
                        R.id.tv_titles,
                        if (item?.state != "2") "检查专业\n检查人\n计划日期" else "检查专业\n检查人\n计划日期\n检查日期"
                    )
                    ?.setGone(
                        R.id.view_last,
                        true
                    )
                    ?.setTextColor(
                        R.id.tv_state,
                        Color.parseColor(
                            when (item?.state) {
                                "1", "3", "5", "6" -> "#FFAC2D"
                                else -> "#66000000"
                            }
                        )
                    )
                    ?.setText(
                        R.id.tv_state,
                        when (item?.state) {
                            "1" -> "待办"
                            "2" -> "已完成"
                            "3" -> "延期待办"
                            "4" -> "已作废"
                            "5" -> "不同意"
                            "6" -> "超时待办"
                            "7" -> "已转派"
                            else -> ""
                        }
                    )
                    ?.setText(
                        R.id.tv_contents,
                        if (item?.state != "2") "${item?.profession}\n${item?.user}\n${item?.planTime}" else "${item?.profession}\n${item?.user}\n${item?.planTime}\n${(item?.time)}"
                    )
            }

            // insertTime is read as seconds and multiplied by 1000 for Date, so "1600000000"
            // becomes 1600000000000 ms; a null insertTime becomes 0 and formats the epoch start,
            // and non-numeric text makes toLong throw.
            2 -> {
                // For codes 1, 5, 6 and 7, first == 2 swaps in the second-rectification label; for
                // code 2, timeOut == 2 swaps in the overdue label. item is smart-cast non-null
                // there because item?.state matched a literal. The highlighted codes here are 1,
                // 5, 6 and 7, unlike the plan form.
                helper?.setText(
                    R.id.tv_titles,
                    "提交时间\n计划整改时间\n处理人"
                )
                    ?.setGone(
                        R.id.view_last,
                        true
                    )
                    ?.setTextColor(
                        R.id.tv_state,
                        Color.parseColor(
                            when (item?.state) {
                                "1", "5", "6", "7" -> "#FFAC2D"
                                else -> "#66000000"
                            }
                        )
                    )
                    ?.setText(
                        R.id.tv_label_content,
                        "整改编号"
                    )
                    ?.setText(
                        R.id.tv_label_value,
                        "        ${(item?.code)}"
                    )
                    ?.setText(
                        R.id.tv_state,
                        when (item?.state) {
                            "1" -> if (item.first != 2) "待办" else "二次整改"
                            "2" -> if (item.timeOut != 2) "已整改" else "超时整改"
                            "3" -> "已完成"
                            "5" -> if (item.first != 2) "延期待办" else "二次整改"
                            "6" -> if (item.first != 2) "不同意" else "二次整改"
                            "7" -> if (item.first != 2) "超时待办" else "二次整改"
                            "8" -> "已转派"
                            "0" -> "已作废"
                            else -> ""
                        }
                    )
                    ?.setText(
                        R.id.tv_contents,
                        "${(TimeHelper.formatInviteTime(Date((item?.insertTime?.toLong() ?: 0L) * 1000)))}\n${item?.planTime}\n${item?.executive}"
                    )
            }
            // Only acceptanceState "1" shows the pending-acceptance label in #FFAC2D; any other
            // value, null included, shows the completed label in #66000000.
            3 -> {
                helper?.setText(
                    R.id.tv_titles,
                    "计划整改时间\n实际整改时间\n整改人"
                )
                    ?.setGone(
                        R.id.view_last,
                        true
                    )
                    ?.setTextColor(
                        R.id.tv_state,
                        Color.parseColor(
                            when (item?.acceptanceState) {
                                "1" -> "#FFAC2D"
                                else -> "#66000000"
                            }
                        )
                    )
                    ?.setText(
                        R.id.tv_label_content,
                        "整改编号"
                    )
                    ?.setText(
                        R.id.tv_label_value,
                        "        ${item?.code}"
                    )
                    ?.setText(
                        R.id.tv_state,
                        when (item?.acceptanceState) {
                            "1" -> "待验收"
                            else -> "已完成"
                        }
                    )
                    ?.setText(
                        R.id.tv_contents,
                        "${item?.planTime}\n${item?.verificationTime}\n${item?.executive}"
                    )
            }
        }
    }
}
