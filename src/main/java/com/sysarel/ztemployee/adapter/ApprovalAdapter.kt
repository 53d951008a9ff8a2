/*
 * Binds approval entries to list rows. Each row shows the applicant, the item name, the current
 * user above the apply time, and a colored state label.
 */
package com.sysarel.ztemployee.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ApprovalEntity

class ApprovalAdapter : BaseQuickAdapter<ApprovalEntity, SimpleViewHolder>(R.layout.layout_approval_item) {
    override fun convert(helper: SimpleViewHolder?, item: ApprovalEntity?) {
        helper?.apply {
            // A state from 0 to 4 maps to pending, approved, rejected, revoked or submitted. Any
            // other value, or null, leaves the label blank. The label color is red for rejected
            // (2), amber for pending (0) and gray for every other state.
            setText(R.id.tv_time, "${item?.nowUser}\n${item?.applyTime}")?.setText(R.id.tv_status, when (item?.state) {
                0 -> {
                    "待审批"
                }
                1 -> {
                    "已通过"
                }
                2 -> {
                    "已拒绝"
                }
                3 -> {
                    "已撤销"
                }
                4 -> {
                    "已提交"
                }
                else -> {
                    ""
                }
            })?.setText(R.id.tv_name, item?.applyUser)?.setText(R.id.tv_content, item?.name)?.setTextColor(R.id.tv_status,
                    Color.parseColor(if (item?.state == 2) "#FF3535" else if (item?.state == 0) "#FFAC2D"
                    else "#999999"))
        }
    }
}
