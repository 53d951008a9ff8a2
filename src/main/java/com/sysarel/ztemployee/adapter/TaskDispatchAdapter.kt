/*
 * Lists dispatch tasks with their code, title, description and submit time, plus a state label
 * whose text and color both come from the numeric state.
 */
package com.sysarel.ztemployee.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskDispatchEntity
import org.jetbrains.anko.setTextColorResource

class TaskDispatchAdapter : BaseQuickAdapter<TaskDispatchEntity, SimpleViewHolder>(R.layout.layout_task_dispatch_item) {
    override fun convert(helper: SimpleViewHolder, item: TaskDispatchEntity) {
        // State 2 shows the pending-assignment text; every other value shows the assigned text.
        val tvState = helper.setText(R.id.tv_code, item.code)
                .setText(R.id.tv_state, if (item.state == 2) "待分配" else "已分配")
                .setText(R.id.tv_theme, item.title + ":")
                .setText(R.id.tv_description, item.content)
                .setText(R.id.tv_time, "提交时间：${item.insertTime}")
                .getView<TextView>(R.id.tv_state)
        // Color uses a separate test: state 3 is black and every other state, including 2, is
        // yellow.
        tvState.setTextColorResource(if (item.state == 3) R.color.colorBlack40 else R.color.colorYellow)
    }
}
