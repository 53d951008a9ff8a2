/*
 * Binds rows of repair images for a patrol form. Each row shows the locally stored image with
 * rounded corners and its watermark text. The delete icon is registered as a child click, so the
 * host's child-click listener decides what removal does. The three getters read the adapter's
 * current data and each join one field per entry into a comma-separated string.
 */
package com.sysarel.ztemployee.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairImageEntity

class PatrolImageAdapter :
    BaseQuickAdapter<RepairImageEntity, SimpleViewHolder>(R.layout.layout_repair_image_item) {
    override fun convert(helper: SimpleViewHolder?, item: RepairImageEntity?) {
        // The 4f is the corner radius, and R.mipmap.default_img is passed as the default image for
        // when localImage is missing.
        helper?.loadRoundImage(
            R.id.iv_img,
            item?.localImage,
            4f,
            R.mipmap.default_img
        )
            ?.setText(R.id.tv_water_mark, item?.watermark)
            ?.getView<ImageView>(R.id.iv_del)
        helper?.addOnClickListener(R.id.iv_del)
    }

    /**
     * Null or empty networkImage values are skipped and the trailing comma is deleted, so entries
     * "a", null, "b" give "a,b". With no usable entries the empty builder is returned;
     * getLocalImages and getWatermarks follow the same rule for their fields.
     */
    fun getImages(): CharSequence {
        val sb = StringBuilder()
        for (item in data) {
            if (!item.networkImage.isNullOrEmpty()) {
                sb.append(item.networkImage)
                sb.append(",")
            }
        }
        if (sb.length > 0) {
            return sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }

    fun getLocalImages(): CharSequence {
        val sb = StringBuilder()
        for (item in data) {
            if (!item.localImage.isNullOrEmpty()) {
                sb.append(item.localImage)
                sb.append(",")
            }
        }
        if (sb.length > 0) {
            return sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }

    fun getWatermarks(): CharSequence {
        val sb = StringBuilder()
        for (item in data) {
            if (!item.watermark.isNullOrEmpty()) {
                sb.append(item.watermark)
                sb.append(",")
            }
        }
        if (sb.length > 0) {
            return sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }
}
