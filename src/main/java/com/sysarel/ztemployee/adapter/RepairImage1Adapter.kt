/*
 * Loads each string item into iv_photo through the holder's loadImage and hides the delete button,
 * so the images can only be viewed here.
 */
package com.sysarel.ztemployee.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R

class RepairImage1Adapter :
    BaseQuickAdapter<String, SimpleViewHolder>(R.layout.layout_repair_image_item) {
    override fun convert(helper: SimpleViewHolder?, item: String?) {
        helper?.loadImage(R.id.iv_photo,item)
        helper?.getView<ImageView>(R.id.iv_del)?.visibility = View.GONE
    }
}
