/*
 * Binds each change record of a visit to a progress row, choosing examine or rectification fields
 * by whether examineTime is set, and rebuilds an image strip from a comma-separated URL list.
 */
package com.sysarel.ztemployee.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.VisitEntity
import org.jetbrains.anko.dip

class VisitChangeAdapter : BaseQuickAdapter<VisitEntity.ChangeRecord, SimpleViewHolder>(R.layout.layout_complain_progress_item) {
    override fun convert(helper: SimpleViewHolder, item: VisitEntity.ChangeRecord) {
        // A null or empty examineTime selects finishTime and result, and any other value selects
        // examineTime and visitState. tv_choose checks examineUser on its own.
        helper.setText(com.sysarel.zhongtian.R.id.tv_time, if (item.examineTime.isNullOrEmpty()) "整改时间：${item.finishTime}" else "验收时间：${item.examineTime}")
            .setText(com.sysarel.zhongtian.R.id.tv_describe, if (item.examineTime.isNullOrEmpty()) "整改说明：${item.result}" else "验收结果：${item.visitState}")
            .setText(R.id.tv_choose, if (item.examineUser.isNullOrEmpty()) item.rectificationUser else item.examineUser)
            .getView<FlowLayout>(com.sysarel.zhongtian.R.id.fl_img)
            .apply {
                // A recycled holder still holds the previous record's images.
                removeAllViews()
                // For example, "a.jpg,,b.jpg," splits into four parts, the filter drops the two
                // empty ones, and two images are added, while an empty imgUrl adds none.
                item.imgUrl.split(",").filter {
                    it.isNotEmpty()
                }.forEach {

                    addView(ImageView(mContext).apply {
                        // Each image is an 80 dp square converted to pixels, and its URL is passed
                        // to GlideHelper.loadImage.
                        layoutParams = ViewGroup.LayoutParams(context.dip(80), context.dip(80))
                    }.also { imageView ->
                        GlideHelper.loadImage(it, imageView)
                    })

                }
            }
    }
}
