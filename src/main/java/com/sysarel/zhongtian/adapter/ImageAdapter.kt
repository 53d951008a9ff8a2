/*
 * Holds a picker grid of up to max image paths, where an empty-string entry stands for the upload
 * tile. After setImages, it shows a read-only list with no tile and no delete buttons. Removed
 * paths are remembered, so getImages and getDelImages can report kept and deleted paths as
 * comma-joined text.
 */
package com.sysarel.zhongtian.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.helper.SimpleViewHolder

class ImageAdapter(private val max: Int = 3) : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_image_item) {

    private val delImages: ArrayList<String> = arrayListOf()

    init {
        // An empty entry is shown as the upload placeholder
        addData("")
    }

    private var justShow: Boolean = false

    override fun convert(helper: SimpleViewHolder?, item: String?) {
        if (justShow) {
            helper?.loadRoundImage(R.id.iv_image, item, 4f, R.mipmap.default_img)
                ?.setVisible(R.id.iv_del, false)
        } else {
            if (item.isNullOrEmpty()) {
                helper?.loadImage(R.id.iv_image, R.mipmap.upload)?.setVisible(R.id.iv_del, false)
            } else {
                helper?.loadImage(R.id.iv_image, item)?.setVisible(R.id.iv_del, true)
            }

        }


        // Registers the delete icon so its taps reach the adapter's child-click listener.
        helper?.addOnClickListener(R.id.iv_del)
    }

    fun setImages(image: List<String>) {
        justShow = true
        setNewData(image)
    }

    fun addImage(image: String) {
        addData(0, image)
        // With max 3 and data [a, b, ""], adding c gives [c, a, b, ""]; the size 4 equals max+1,
        // so index 3, the trailing tile, is dropped.
        if (data.size == max + 1) {
            remove(max)
        }
    }

    fun addImages(images: List<String>) {
        addData(0, images)
        if (data.size == max + 1) {
            remove(max)
        }
    }

    fun removeImage(position: Int) {
        delImages.add(data[position])
        remove(position)
        // Below the maximum again, so the upload placeholder comes back when it is missing.
        if (data.none { it.isNullOrEmpty() }) {
            addData("")
        }
    }

    fun getImages(): CharSequence {
        val sb = StringBuilder()
        for (item in data) {
            if (!item.isNullOrEmpty()) {
                sb.append(item).append(",")
            }
        }
        // Drops the trailing comma, so [a, b, ""] gives "a,b" and a grid holding only the tile
        // gives empty text.
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }

    fun getDelImages(): CharSequence {
        val sb = StringBuilder()
        for (item in delImages) {
            if (!item.isNullOrEmpty()) {
                sb.append(item).append(",")
            }
        }
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb
    }
}
