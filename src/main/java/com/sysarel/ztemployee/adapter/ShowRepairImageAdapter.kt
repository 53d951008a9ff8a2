/*
 * Displays a list of image strings, loading each into the cell's image view through the holder's
 * `loadImage`.
 */
package com.sysarel.ztemployee.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R

class ShowRepairImageAdapter : BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_show_repair_image_item) {
    override fun convert(helper: SimpleViewHolder?, item: String?) {
        helper?.loadImage(R.id.iv_image, item)
    }

}
