/*
 * Binds one handling record of a complaint. If visitTime is null or empty, the row shows the
 * handling time and result; otherwise it shows the revisit time and revisit state. The name is
 * chosen separately: visitUser when present, else dealWithUser. The image strip is rebuilt each
 * time with one 80dp thumbnail per URL.
 */
package com.sysarel.ztemployee.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.Complain
import org.jetbrains.anko.dip

class ComplainProgressAdapter : BaseQuickAdapter<Complain.HandleRecord, SimpleViewHolder>(R.layout.layout_complain_progress_item) {
    override fun convert(helper: SimpleViewHolder, item: Complain.HandleRecord) {
        helper.setText(R.id.tv_time, if (item.visitTime.isNullOrEmpty())  "处理时间：${item.finishTime}" else "回访时间：${item.visitTime}")
                .setText(R.id.tv_describe, if (item.visitTime.isNullOrEmpty()) "处理情况：${item.result}" else "回访结果：${item.visitState}")
                .setText(R.id.tv_name, if (item.visitUser.isNullOrEmpty()) item.dealWithUser else item.visitUser)
                .getView<FlowLayout>(R.id.fl_img).also { flowLayout->
                    flowLayout.removeAllViews()
                    // The strip is cleared first because views are recycled. The comma-separated
                    // imgUrl is split and empty pieces are dropped, so "a.jpg,,b.jpg," yields two
                    // images and an empty string yields none.
                    item.imgUrl.split(",").filter {
                        it.isNotEmpty()
                    }.forEach {
                        ImageView(mContext).apply {
                            // dip turns 80 dp into pixels using the flow layout's context.
                            layoutParams = ViewGroup.LayoutParams(flowLayout.dip(80), flowLayout.dip(80))
                            flowLayout.addView(this)
                            GlideHelper.loadImage(it,this)
                        }
                    }
                }
    }
}
