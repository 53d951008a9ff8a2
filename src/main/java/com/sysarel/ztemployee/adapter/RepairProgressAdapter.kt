/*
 * Renders handling and acceptance records as time, result and user text, plus a flow of 80dp
 * thumbnails built from the comma-separated `img` field. A signature image is shown only when
 * `qzImg` is present.
 */
package com.sysarel.ztemployee.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HandleList
import org.jetbrains.anko.dip

class RepairProgressAdapter : BaseQuickAdapter<HandleList, SimpleViewHolder>(R.layout.layout_complain_progress_item) {
    override fun convert(helper: SimpleViewHolder, item: HandleList) {
        // Type 1 labels the time and result as handling entries; any other type labels them as
        // acceptance entries.
        val imageLayout = helper.setText(R.id.tv_time, if (item.type == 1) "处理时间：${item.time}" else "验收时间：${item.time}")
                .setText(R.id.tv_describe, if (item.type == 1) "处理结果：${item.result}" else "验收结果：${item.result}")
                .setText(R.id.tv_name, item.user).getView<FlowLayout>(R.id.fl_img)
        // Recycled holders still hold the previous item's thumbnails, so clearing first stops
        // images from piling up.
        imageLayout.removeAllViews()
        // Empty pieces are filtered, so "a,,b," gives two images and "" gives none.
        item.img.split(",").filter { !it.isNullOrEmpty() }.forEach {
            val imageView = ImageView(mContext)
            imageView.layoutParams = ViewGroup.LayoutParams(imageLayout.context.dip(80), imageLayout.context.dip(80))
            imageLayout.addView(imageView)
            GlideHelper.loadImage(it,imageView)

        }

        // Visibility is set in both branches because a recycled holder may carry the other state.
        if (item.qzImg.isNullOrEmpty()) {
            helper.getView<View>(R.id.ll_sign).visibility = View.GONE
        } else {
            helper.getView<View>(R.id.ll_sign).visibility = View.VISIBLE
            GlideHelper.loadImage(item.qzImg, helper.getView<ImageView>(R.id.iv_sign))
        }

    }

}
