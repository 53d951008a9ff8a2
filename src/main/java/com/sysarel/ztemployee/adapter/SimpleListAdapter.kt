/*
 * Lists entities by name in a single text view, optionally centered for every row.
 */
package com.sysarel.ztemployee.adapter

import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.SimpleListEntity

class SimpleListAdapter(val center: Boolean = false) : BaseQuickAdapter<SimpleListEntity, SimpleViewHolder>(R.layout.layout_simple_list_item) {
    override fun convert(helper: SimpleViewHolder?, item: SimpleListEntity?) {
        val view = helper?.getView<TextView>(R.id.tv_name)
        view?.text = item?.name
        // `center` is fixed per adapter, so either every row sets centered gravity or none does.
        if (center && view != null) {
            view.gravity = Gravity.CENTER
        }
    }

}
