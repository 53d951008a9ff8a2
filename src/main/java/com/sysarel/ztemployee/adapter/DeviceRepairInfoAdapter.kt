/*
 * Binds one repair or inspection record to each row of a BaseQuickAdapter list. The name goes into
 * tv_check_position unchanged, and every other field goes into its own TextView after a fixed text
 * label built with String.format.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairInfoEntity

class DeviceRepairInfoAdapter :
    BaseQuickAdapter<RepairInfoEntity, SimpleViewHolder>(R.layout.item_device_compair_info) {
    override fun convert(helper: SimpleViewHolder?, item: RepairInfoEntity) {
        helper?.setText(R.id.tv_check_position,item.name)
        helper?.setText(R.id.tv_executor,String.format("执行人：%s",item.userName))
        // %d needs checkItems to be an integer, so a value of 5 prints the label, then 5, then the
        // unit suffix.
        helper?.setText(R.id.tv_check_items,String.format("检查项目：%d项",item.checkItems))
        helper?.setText(R.id.tv_pass_rate,String.format("合格率：%s",item.passRate))
        helper?.setText(R.id.tv_schedule_time,String.format("计划时间：%s",item.planTime))
        helper?.setText(R.id.tv_do_time,String.format("执行时间：%s",item.executeTime))
    }
}
