/*
 * Binds repair check items. Each row is numbered from its adapter position, shows the result text,
 * and fills a FlowLayout with 80dp thumbnails from the comma-separated imgs field. Tapping a
 * thumbnail opens ImageViewerActivity, passing the whole image list as "data" and the tapped index
 * as "index".
 */
package com.sysarel.ztemployee.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairDetailEntity
import com.sysarel.ztemployee.ui.activity.ImageViewerActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 设备维修详情
 */
class DeviceRepairDetailAdapter : BaseQuickAdapter<RepairDetailEntity, SimpleViewHolder>(R.layout.item_repair_detail) {
    override fun convert(helper: SimpleViewHolder?, item: RepairDetailEntity) {
        // adapterPosition is zero-based, so adding 1 makes the first row read 检查项1.
        helper?.setText(R.id.tv_content, "检查项" + (helper.adapterPosition + 1) + ":" + item.name)
        helper?.setText(R.id.tv_is_pass, item.result)
        helper?.getView<FlowLayout>(R.id.fl_img)?.also {
            // Cleared first because the holder is reused for other rows.
            it.removeAllViews()
            // Empty pieces are dropped before indexing, so i matches the image's position in the
            // list sent to the viewer.
            val imgs = item.imgs.split(",").filter {
                it.isNotEmpty()
            }
            imgs.forEachIndexed { i, s ->
                ImageView(mContext).apply {
                    layoutParams = ViewGroup.LayoutParams(it.dip(80), it.dip(80))
                    it.addView(this)
                    GlideHelper.loadImage(s, this)
                    setOnClickListener {
                        // A fresh ArrayList is built on each tap, giving the extra a Serializable
                        // list type that the intent can carry.
                        val imgList = ArrayList<String>()
                        imgList.addAll(imgs)
                        mContext.startActivity<ImageViewerActivity>(
                                "data" to imgList,
                                "index" to i
                        )
                    }
                }

            }

        }

    }
}
