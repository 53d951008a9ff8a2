/*
 * Binds each VisitEntity to a visit list row, with its numeric state deciding which labels, values
 * and bottom widgets appear. convert first sets what depends on state only loosely: the tag colour
 * and the timeout marker. It then clears the start lines and runs one when branch per state, which
 * fills tags, titles and contents and sets the visibility of flayout_bottom and submit. Holders
 * are recycled, so any view a branch leaves untouched keeps the text or visibility of the item
 * last bound to that holder.
 */
package com.sysarel.ztemployee.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.VisitEntity
import org.jetbrains.anko.textColorResource

class VisitAdapter : BaseQuickAdapter<VisitEntity, SimpleViewHolder>(R.layout.layout_visit_item) {
    override fun convert(helper: SimpleViewHolder?, item: VisitEntity?) {
        // Each setText returns the holder, so the calls chain, and getView ends the chain by
        // handing back the tags TextView styled just below.
        helper?.setText(R.id.tv_num, item?.code)
            ?.getView<TextView>(R.id.tv_tags)?.apply {
                // States 2, 3 and 4 colour the tag yellow, while 1, 5, any other value or a null
                // item fall to colorBlack40.
                textColorResource = when (item?.state) {
                    2, 3, 4 ->
                    R.color.colorYellow
                else -> R.color.colorBlack40
            }
        }
        helper?.getView<View>(R.id.tv_state1)?.apply {
            // The tv_state1 marker shows only when timeOut is exactly 2, and is hidden for null
            // items and any other value.
            visibility = if (item?.timeOut == 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // States 1 and 5 set no start lines, so a reused holder's are cleared first.
        helper?.setText(R.id.tv_describe_start, "")?.setText(R.id.tv_choose_start, "")
        // A state outside 1 to 5, or a null item, matches no branch, so tags, titles, contents and
        // the two bottom widgets keep what the holder showed before.
        when (item?.state) {
            1 -> {
                // String.format writes a null field as the text null, so a missing houses value
                // prints that word on the second line.
                helper?.setText(R.id.tv_tags, "待分配")
                    ?.setText(R.id.tv_titles, "业主姓名\n业主房号\n业主电话")
                    ?.setText(R.id.tv_contents, String.format("%s\n%s\n%s", item.owner, item.houses, item.phone))
                    ?.getView<View>(R.id.flayout_bottom)?.apply { visibility = View.GONE }
                // Only states 2, 3 and 4 show submit.
                helper?.getView<View>(R.id.submit)?.apply { visibility = View.GONE }
            }
            2 -> {
                helper?.setText(R.id.tv_tags, "待拜访")
                    ?.setText(R.id.tv_titles, "业主姓名\n业主房号\n业主电话")
                    ?.setText(R.id.tv_contents, String.format("%s\n%s\n%s",
                        item?.owner,
                        item?.houses,
                        item?.phone))
                    ?.setText(R.id.tv_describe_start, "计划时间\n拜访人员")
                    ?.setText(R.id.tv_choose_start, String.format("%s\n%s",
                        item?.planTime,
                        item?.visitUser))
                    ?.getView<View>(R.id.flayout_bottom)?.apply { visibility = View.GONE }
                helper?.getView<View>(R.id.submit)?.apply { visibility = View.VISIBLE }
            }
            3 -> {
                // States 3, 4 and 5 fill tv_describe and tv_time, whose id comes from
                // com.sysarel.zhongtian's R, and show flayout_bottom, while states 1 and 2 hide
                // that layout without rewriting those two fields.
                helper?.setText(R.id.tv_tags, "待整改")
                    ?.setText(R.id.tv_titles, "业主姓名\n业主房号\n业主电话\n拜访人员")
                    ?.setText(R.id.tv_contents, String.format("%s\n%s\n%s\n%s",
                        item?.owner,
                        item?.houses,
                        item?.phone,
                        item?.visitUser))
                    ?.setText(R.id.tv_describe, "拜访时间")
                    ?.setText(com.sysarel.zhongtian.R.id.tv_time, item?.visitTime)
                    ?.setText(R.id.tv_describe_start, "计划时间\n整改人员")
                    ?.setText(R.id.tv_choose_start, String.format("%s\n%s",
                        item?.taskTime,
                        item?.rectificationUser))
                    ?.getView<View>(R.id.flayout_bottom)?.apply { visibility = View.VISIBLE }
                helper?.getView<View>(R.id.submit)?.apply { visibility = View.VISIBLE }
            }
            4 -> {
                // Here the fourth contents line is rectificationUser, and the start column holds
                // the single value examineUser instead of the two-line pair used by states 2 and
                // 3.
                helper?.setText(R.id.tv_tags, "待验收")
                    ?.setText(R.id.tv_titles, "业主姓名\n业主房号\n业主电话\n整改人员")
                    ?.setText(R.id.tv_contents, String.format("%s\n%s\n%s\n%s",
                        item?.owner,
                        item?.houses,
                        item?.phone,
                        item?.rectificationUser))
                    ?.setText(R.id.tv_describe, "整改时间")
                    ?.setText(com.sysarel.zhongtian.R.id.tv_time, item?.finishTime)
                    ?.setText(R.id.tv_describe_start, "验收人员")
                    ?.setText(R.id.tv_choose_start, item?.examineUser)
                    ?.getView<View>(R.id.flayout_bottom)?.apply { visibility = View.VISIBLE }
                helper?.getView<View>(R.id.submit)?.apply { visibility = View.VISIBLE }
            }
            5 -> {
                // State 5 shows the same contents and visit time as state 3, but with submit
                // hidden.
                helper?.setText(R.id.tv_tags, "已完成")
                    ?.setText(R.id.tv_titles, "业主姓名\n业主房号\n业主电话\n拜访人员")
                    ?.setText(R.id.tv_contents, String.format("%s\n%s\n%s\n%s",
                        item?.owner,
                        item?.houses,
                        item?.phone,
                        item?.visitUser))
                    ?.setText(R.id.tv_describe, "拜访时间")
                    ?.setText(com.sysarel.zhongtian.R.id.tv_time, item?.visitTime)
                    ?.getView<View>(R.id.flayout_bottom)?.apply { visibility = View.VISIBLE }
                helper?.getView<View>(R.id.submit)?.apply { visibility = View.GONE }
            }
        }
    }
}
