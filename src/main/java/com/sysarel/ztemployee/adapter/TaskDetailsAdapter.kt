/*
 * Binds patrol check items, showing each item's name, a radio button label chosen from its state,
 * and a nested list of its images through `RepairImage1Adapter`. Taps on the delete icon and on
 * nested images both reach this adapter's item-child listener.
 */
package com.sysarel.ztemployee.adapter

import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolCheckEntity

/**
 * 任务详情Adapter
 */
class TaskDetailsAdapter(data: List<PatrolCheckEntity.CheckItem>) : BaseQuickAdapter<PatrolCheckEntity.CheckItem, SimpleViewHolder>(R.layout.layout_task_details_item, data) {
    override fun convert(helper: SimpleViewHolder?, item: PatrolCheckEntity.CheckItem?) {
        // Registering `iv_del` routes its taps to `onItemChildClickListener` with this row's
        // position.
        helper?.setText(R.id.tv_name, item?.name)?.addOnClickListener(R.id.iv_del)

        val radioButton = helper?.getView<RadioButton>(R.id.rb_ok)
        // State "1" gets the unqualified label; any other value, including null, gets the
        // qualified label.
        if (item?.state == "1") {
            radioButton?.text = "   不合格"
        } else {
            radioButton?.text = "   合格"
        }
        if (helper != null) {
            helper.getView<RadioButton>(R.id.rb_ok)
        }
        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_image)
        // The nested list sits inside the scrolling outer list, so its own nested scrolling is
        // turned off.
        recyclerView?.isNestedScrollingEnabled = false
        // A fresh adapter is created on each bind, so nested images are rebuilt every time the row
        // is bound.
        val photoAdapter = RepairImage1Adapter()
        val imgs = item?.imgs
        if (imgs != null && imgs.isNotEmpty()) {
            if (item != null) {
                // "a,b" splits into ["a","b"]; pieces are not filtered, so "a," gives ["a",""].
                if (imgs.contains(",")) {
                    photoAdapter.setNewData(imgs.split(","))

                } else {
                    photoAdapter.setNewData(arrayListOf(item.imgs))
                }
            } else {
                photoAdapter.setNewData(arrayListOf(item?.imgs))
            }

        }
        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        // The position passed on is the index within the image list, not the outer row's position.
        photoAdapter.setOnItemClickListener { adapter, view, position ->
            onItemChildClickListener?.onItemChildClick(adapter, view, position)
        }
        recyclerView?.adapter = photoAdapter
    }
}
