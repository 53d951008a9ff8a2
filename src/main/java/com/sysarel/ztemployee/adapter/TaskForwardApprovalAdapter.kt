/*
 * Renders an approval history list, one ApprovalRecordEntity per row. The status number picks the
 * icon, title, status word, its color and the tips line together, so each branch sets every one of
 * those views for a recycled row. handleType supplies the request kind for submitted records. The
 * review text below shows only when present.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ApprovalRecordEntity

class TaskForwardApprovalAdapter :
    BaseQuickAdapter<ApprovalRecordEntity, SimpleViewHolder>(R.layout.layout_task_forward_approval_item) {
    override fun convert(helper: SimpleViewHolder?, item: ApprovalRecordEntity?) {
        // Status 0 is a submission, 1 and 2 approval outcomes, 3 a revocation; null or any other
        // value falls to the pending branch.
        when (item?.status) {

            0 -> {
                // The title wraps handleType(category) between a fixed prefix and suffix, so an
                // unknown category leaves nothing between them.
                helper?.setImageResource(R.id.iv_approval_status, R.mipmap.radio_selected)
                    ?.setText(R.id.tv_title, "提交" + handleType(item.category) + "申请")
                    ?.setText(R.id.tv_status, "提交")
                    ?.setTextColor(R.id.tv_status, Color.parseColor("#99000000"))
                    ?.setText(R.id.tv_status_tips, "${item.name} ${item.date}")
            }
            1 -> {
                helper?.setImageResource(R.id.iv_approval_status, R.mipmap.radio_selected)
                    ?.setText(R.id.tv_title, "审批")
                    ?.setText(R.id.tv_status, "同意")
                    ?.setTextColor(R.id.tv_status, Color.parseColor("#41C872"))
                    ?.setText(R.id.tv_status_tips, "${item.name} ${item.date}")
            }
            2 -> {
                helper?.setImageResource(R.id.iv_approval_status, R.mipmap.disaccord)
                    ?.setText(R.id.tv_title, "审批")
                    ?.setText(R.id.tv_status, "不同意")
                    ?.setTextColor(R.id.tv_status, Color.parseColor("#ffff3535"))
                    ?.setText(R.id.tv_status_tips, "${item.name} ${item.date}")
            }
            3 -> {
                helper?.setImageResource(R.id.iv_approval_status, R.drawable.ic_error_outline_black_24dp)
                    ?.setText(R.id.tv_title, "撤销人")
                    ?.setText(R.id.tv_status, "撤销")
                    ?.setTextColor(R.id.tv_status, Color.parseColor("#99000000"))
                    ?.setText(R.id.tv_status_tips, "${item.name} ${item.date}")
            }
            else -> {
                // Unlike the other branches, the tips line carries only the name, without a date.
                helper?.setImageResource(R.id.iv_approval_status, R.mipmap.radio_selected)
                    ?.setText(R.id.tv_title, "待处理")
                    ?.setText(R.id.tv_status, "")
                    ?.setTextColor(R.id.tv_status, Color.parseColor("#41C872"))
                    ?.setText(R.id.tv_status_tips, item?.name.toString())
            }
        }
        val tvApprovalContent = helper?.getView<TextView>(R.id.tv_approval_content)
        // Both null and empty hide the view, and the text is cleared so a reused row shows none of
        // a previous record's comment.
        if (item?.reviewDirections.isNullOrEmpty()) {
            tvApprovalContent?.visibility = View.GONE
            tvApprovalContent?.text = ""
        } else {
            tvApprovalContent?.visibility = View.VISIBLE
            tvApprovalContent?.text = item?.reviewDirections

        }
    }

    /**
     * Maps categories 1, 2 and 3 to a word for the title; any other value gives an empty string.
     */
    private fun handleType(category: Int): String {
        return when (category) {
            1 -> "转派"
            2 -> "延期"
            3 -> "作废"
            else -> ""
        }
    }

}
