/*
 * Binds patrol task rows with a task code, name, planned time, a state label and three action
 * buttons. Tasks awaiting approval (apply "1") show an approval label from applyType and only the
 * rollback button. Other tasks get a label from their state code, with only the invoke button
 * shown for open states. The label colour depends only on the state.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolEntity

import org.jetbrains.anko.textColor

class PatrolTaskAdapter :
    BaseQuickAdapter<PatrolEntity, SimpleViewHolder>(R.layout.layout_task_item) {
    override fun convert(helper: SimpleViewHolder?, item: PatrolEntity?) {
        val tvRollback = helper?.getView<TextView>(R.id.tv_rollback)
        val tvMiddle = helper?.getView<TextView>(R.id.tv_middle)
        val tvInvoke = helper?.getView<TextView>(R.id.tv_invoke)
        val tvStatus = helper?.getView<TextView>(R.id.tv_state)
        // The visibility changes inside this argument run while the label is being worked out.
        // applyType 1, 2 and 3 map to pending-approval labels for transfer, extension and voiding,
        // and any other value gives an empty label.
        helper?.setText(R.id.tv_task_no, item?.code)
            ?.setText(
                R.id.tv_state, if (item?.apply == "1") {
                    tvRollback?.visibility = View.VISIBLE
                    tvMiddle?.visibility = View.GONE
                    tvInvoke?.visibility = View.GONE
                    when (item.applyType) {
                        1 -> "转派审批中"
                        2 -> "延期审批中"
                        3 -> "作废审批中"
                        else -> ""
                    }
                } else {
                    // State codes "1" to "7" each map to one label, and any other value, or a null
                    // item, gives an empty label.
                    when (item?.state) {
                        "1" -> "待办"
                        "2" -> "延期待办"
                        "3" -> "不同意"
                        "4" -> "超时待办"
                        "5" -> "已完成"
                        "6" -> "已作废"
                        "7" -> "已转派"
                        else -> ""
                    }
                }
            )
            ?.setText(R.id.tv_content, item?.name)
            ?.setText(R.id.tv_time, "计划时间：${item?.time}")
            ?.addOnClickListener(R.id.tv_rollback)
            ?.addOnClickListener(R.id.tv_middle)
            ?.addOnClickListener(R.id.tv_invoke)
        // This block is skipped when apply is "1", so the rollback-only layout set above stays in
        // place. States "1" to "4" show only the invoke button, and every other state hides all
        // three buttons.
        if (item?.apply != "1") {
            when (item?.state) {
                "1", "2", "3", "4" -> {
                    tvRollback?.visibility = View.GONE
                    tvMiddle?.visibility = View.GONE
                    tvInvoke?.visibility = View.VISIBLE
                }
                else -> {
                    tvRollback?.visibility = View.GONE
                    tvMiddle?.visibility = View.GONE
                    tvInvoke?.visibility = View.GONE
                }
            }
        }
        // State "5" (completed) and state "6" (voided) show grey; every other state, including
        // tasks awaiting approval, shows orange.
        if (item?.state == "5" || item?.state == "6") {
            tvStatus?.textColor = Color.parseColor("#999999")
        } else {
            tvStatus?.textColor = Color.parseColor("#FFAC2D")
        }
    }
}
