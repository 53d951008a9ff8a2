/*
 * Renders a checklist in which each row shows a numbered check item, an input chosen by resultType
 * and a list of the item's images. The input is a set of selectable options, a free-text field or
 * a numeric score field. User input is written straight back into the CheckItem objects held as
 * data, so callers read results from that list rather than from the views. The editable flag
 * disables input and hides the upload and check views. Clicks on those two views are only
 * registered here, and their handler is attached to this adapter elsewhere.
 */
package com.sysarel.ztemployee.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolCheckEntity
import com.sysarel.ztemployee.entity.RepairImageEntity

class PatrolCheckItemAdapter(
    data: List<PatrolCheckEntity.CheckItem>,
    val editable: Boolean = true
) : BaseQuickAdapter<PatrolCheckEntity.CheckItem, SimpleViewHolder>(R.layout.layout_patrol_check_item, data) {

    override fun convert(helper: SimpleViewHolder, item: PatrolCheckEntity.CheckItem) {
        // The label is 1-based, so the row at layoutPosition 0 reads as check item 1 followed by
        // the item's name; iv_upload and tv_check are registered for the adapter's child-click
        // listener.
        helper?.setText(
            R.id.tv_executor,
            "检查项" + (helper.layoutPosition + 1) + ":" + item.name
        )?.addOnClickListener(R.id.iv_upload)?.addOnClickListener(R.id.tv_check)
        val ivUpload = helper.getView<ImageView>(R.id.iv_upload)
        val tvCheck = helper.getView<View>(R.id.tv_check)
        val rg = helper.getView<LinearLayout>(R.id.rg)
        val et = helper.getView<EditText>(R.id.et_item)
        // When editable is false, the text field is disabled, both action views are hidden and the
        // option clicks below do nothing.
        et.isEnabled = editable
        if (editable) {
            tvCheck.visibility = View.VISIBLE
            ivUpload.visibility = View.VISIBLE
        } else {
            tvCheck.visibility = View.GONE
            ivUpload.visibility = View.GONE
        }
        (et.tag as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        // Type 1 shows options, 2 edits result as text and 3 edits score as a number; for any
        // other value this code leaves the visibility of rg and et unchanged.
        when (item.resultType) {
            1 -> {
                // Options left in a recycled row are cleared before this item's options are added,
                // so a null option list leaves the group empty.
                rg.removeAllViews()
                rg.visibility = View.VISIBLE
                et.visibility = View.GONE
                if (item.option != null) {
                    for (option in item.option!!) {
                        val child = mLayoutInflater.inflate(R.layout.item_check_item, null) as TextView
                        child.text = option.name
                        // The selected icon marks the option whose id equals patrolOptionId; if no
                        // id matches, every option shows the plain icon.
                        child.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            if (option.id == item.patrolOptionId) R.mipmap.check_selected else R.mipmap.check,
                            0,
                            0,
                            0
                        )
                        child.setOnClickListener {
                            if (editable) {
                                item.patrolOptionId = option.id
                                // Rebinding the row redraws every option icon from the new
                                // patrolOptionId, and adapterPosition is read at click time so it
                                // follows the row if items move.
                                notifyItemChanged(helper.adapterPosition)
                            }
                        }
                        rg.addView(child)
                    }
                }
            }

            2 -> {
                rg.visibility = View.GONE
                et.visibility = View.VISIBLE
                et.hint = "请输入描述"
                et.inputType = InputType.TYPE_CLASS_TEXT
                et.setText(item.result)
                // The .also below saves this watcher in et.tag so the next binding of this view
                // can remove it.
                et.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(text: Editable?) {
                        // Every edit is copied into item.result, and a null Editable stores an
                        // empty string.
                        item.result = text?.toString() ?: ""
                    }

                }.also { et.tag = it })
            }

            3 -> {
                rg.visibility = View.GONE
                et.visibility = View.VISIBLE
                et.hint = "请填写分数"
                et.inputType = InputType.TYPE_CLASS_NUMBER
                et.setText(item.score)
                et.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(text: Editable?) {
                        // Text typed here is stored as a string in item.score, and an empty string
                        // is stored when the text is null.
                        item.score = text?.toString() ?: ""
                    }

                }.also { et.tag = it })
            }
        }
        val rv = helper.getView<RecyclerView>(R.id.rv_image)
        // A new image adapter and layout manager are created on every bind of the row.
        val adapter = PatrolImageAdapter()
        // Empty pieces are dropped, so "a.jpg,,b.jpg" gives two entries, each
        // RepairImageEntity(url, url, ""), and an empty img gives an empty list.
        val datas = item.img.split(",").filter { it.isNotEmpty() }.map { RepairImageEntity(it, it, "") }
        adapter.setNewData(datas)
        rv?.layoutManager = LinearLayoutManager(mContext)
        rv?.adapter = adapter
        // Any child click inside the image list removes that image, then item.img is rewritten
        // from the string form of the images left in the adapter.
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.remove(position)
            item.img = adapter.getImages().toString()
        }
    }
}
