/*
 * Binds name and state entries to building list rows, turning a string state code into a label.
 * The houseFile flag is passed to setGone for the status view, so one constructor argument
 * controls the status visibility of every row.
 */
package com.sysarel.ztemployee.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.SimpleMapEntity

class BuildingAdapter(private val houseFile: Boolean)
    : BaseQuickAdapter<SimpleMapEntity, SimpleViewHolder>(R.layout.layout_building_list_item) {
    override fun convert(helper: SimpleViewHolder?, item: SimpleMapEntity?) {
        helper?.apply {
            // Codes "1" and "2" both read as not built. Codes "3" to "8" cover not renovated,
            // renovating, vacant, occupied, unrented and rented. Any other string, or null, gives
            // an empty label.
            setText(R.id.tv_text, item?.name)?.setText(R.id.tv_status, when (item?.state) {
                "1" -> {
                    "未修建"
                }
                "2" -> {
                    "未修建"
                }
                "3" -> {
                    "未装修"
                }
                "4" -> {
                    "装修中"
                }
                "5" -> {
                    "未入住"
                }
                "6" -> {
                    "已入住"
                }
                "7" -> {
                    "未出租"
                }
                "8" -> {
                    "已出租"
                }
                else ->{
                    ""
                }
            })?.setGone(R.id.tv_status,houseFile)?.let{
                it.getView<TextView>(R.id.tv_text)
            }
        }
    }
}
