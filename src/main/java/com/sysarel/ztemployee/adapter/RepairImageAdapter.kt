/*
 * Binds repair photo entries into a list where each cell shows a rounded local image, its
 * watermark text and an optional delete button. The three join getters read the adapter's current
 * data, so a row removed through its delete button no longer appears in `images`, `getLocalImages`
 * or `getWatermarks`.
 */
package com.sysarel.ztemployee.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.RepairImageEntity

class RepairImageAdapter : BaseQuickAdapter<RepairImageEntity, SimpleViewHolder>(R.layout.layout_repair_image_item) {
    /**
     * Read only when a row is bound, so rows already on screen keep their old delete-button
     * visibility until they are bound again.
     */
    private var delAble = true

    fun setDelAble(delAble: Boolean) {
        this.delAble = delAble
    }

    override fun convert(helper: SimpleViewHolder?, item: RepairImageEntity?) {
        helper?.loadRoundImage(R.id.iv_image, item?.localImage, 4f, R.mipmap.default_img)
                ?.setText(R.id.tv_water_mark, item?.watermark)?.getView<ImageView>(R.id.iv_del)?.apply {
                    // `adapterPosition` is read at click time, not bind time, so the right row is
                    // removed even after earlier rows were deleted.
                    setOnClickListener { remove(helper.adapterPosition) }
                    visibility = if (delAble) View.VISIBLE else View.GONE
                }
    }

    /**
     * Joins the non-empty `networkImage` values with commas and skips null or empty ones, e.g.
     * ["a", null, "b"] gives "a,b"; empty data gives an empty string.
     */
    val images: CharSequence get() {
        val builder = StringBuilder()
        data.forEach {
            if (!it.networkImage.isNullOrEmpty()) {
                builder.append(it.networkImage).append(",")
            }
        }
        return if (builder.isNotEmpty()) {
            // Drops the comma left after the last appended value.
            builder.deleteCharAt(builder.length - 1)

        } else builder
    }

    fun getLocalImages(): CharSequence {
        val builder = StringBuilder()
        data.forEach {
            if (!it.localImage.isNullOrEmpty()) {
                builder.append(it.localImage).append(",")
            }
        }
        return if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)

        } else builder
    }

    /**
     * Empty watermarks are skipped, so positions in this list need not line up with the image
     * lists.
     */
    fun getWatermarks(): CharSequence {
        val builder = StringBuilder()
        data.forEach {
            if (!it.watermark.isNullOrEmpty()) {
                builder.append(it.watermark).append(",")
            }
        }
        return if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)

        } else builder
    }
}
