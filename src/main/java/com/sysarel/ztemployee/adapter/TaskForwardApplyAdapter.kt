/*
 * Binds forwarded-task rows for an apply screen: the left text combines a label chosen by type
 * with the task code, and the right side shows name, status and time.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskForwardEntity

class TaskForwardApplyAdapter :
    BaseQuickAdapter<TaskForwardEntity, SimpleViewHolder>(R.layout.layout_task_forward_apply_item) {
    override fun convert(helper: SimpleViewHolder?, item: TaskForwardEntity?) {
        // Unknown types give an empty first line before the code; the status view's setGone flag
        // is type != 4, so type 4 rows are treated opposite to others, and type 1 shows time1
        // instead of time.
        helper?.setText(
            R.id.tv_left_content, StringBuilder().append(
                when (item?.type) {
                    1 -> "巡逻任务"
                    2 -> "报修任务"
                    3 -> "品质检查任务"
                    4 -> "品质整改"
                    5 -> "金额调整"
                    6 -> "公告"
                    7 -> "活动"
                    8 -> "用户投诉"
                    else -> ""
                }
            ).append("\n").append(item?.code).toString()
        )?.setText(R.id.tv_right_name, item?.name)?.setGone(
            R.id.tv_right_status,
            item?.type != 4
        )?.setText(
            R.id.tv_right_time,
            if (item?.type == 1) item.time1 else item?.time
        )
    }
}
