/*
 * Shows patrol stations as a two-type list: header rows show only a site name and patrol state,
 * and project rows can fold and expand. When expanded, a project row shows a lazily stamped patrol
 * time, a 1000-character note box that is editable only for the current entry, and a nested
 * check-item list. Clicking an upload icon in the nested list saves the outer and inner positions
 * and fires the callback set by setUploadCallback. The host then calls addImage, which appends the
 * picked image to the saved check item. setUploadCallback must be called before any upload click,
 * and addImage only works after one.
 */
package com.sysarel.ztemployee.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.StationEntity

import org.jetbrains.anko.textColorResource

class PatrolStationAdapter :
    BaseMultiItemQuickAdapter<StationEntity, SimpleViewHolder>(null) {

    companion object {
        const val ITEM_TYPE_STATION = 0
        const val ITEM_TYPE_PROJECT = 1
    }

    init {
        addItemType(ITEM_TYPE_STATION, R.layout.layout_patrol_station_header)
        addItemType(ITEM_TYPE_PROJECT, R.layout.layout_patrol_project_item)
    }

    /**
     * Both row types set the name and state. When isItem is false, the row shows 未巡逻 in tvYellow;
     * otherwise it shows 已巡逻 in tvGrey.
     */
    override fun convert(helper: SimpleViewHolder?, item: StationEntity) {
        helper?.setText(R.id.tv_station, item.patrolSite?.name)
            ?.setText(R.id.tv_state, if (!item.isItem) "未巡逻" else "已巡逻")
            ?.getView<TextView>(R.id.tv_state)?.textColorResource = if (!item.isItem) R.color.tvYellow else R.color.tvGrey
        if (helper?.itemViewType == ITEM_TYPE_PROJECT) {
            helper.setTextViewDrawable(
                R.id.tv_station, if (item.expan) R.mipmap.unfold else R.mipmap.fold, 0, 0, 0
            )
            val llHeader = helper.getView<LinearLayout>(R.id.ll_header)
            val llContent = helper.getView<LinearLayout>(R.id.ll_content)
            val tvCommit = helper.getView<TextView>(R.id.tv_commit)
            val tvTime = helper.getView<TextView>(R.id.tv_time)
            // The time is stamped on the first bind and stored in the entity, so later rebinds
            // keep showing the same value instead of a fresh one.
            if (item.time.isEmpty()) {
                item.time = TimeHelper.formatDBCreateTime()
            }
            tvTime.text = "巡逻时间：" + item.time
            val tvCount = helper.getView<TextView>(R.id.tv_count)
            val edtContent = helper.getView<EditText>(R.id.edt_content)
            if (item.expan) {
                llContent.visibility = View.VISIBLE
            } else {
                llContent.visibility = View.GONE
            }
            // Toggling expan and calling notifyDataSetChanged rebinds every row, which updates the
            // content visibility and the fold/unfold icon together.
            llHeader.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.expan = !item.expan
                    notifyDataSetChanged()
                }
            })
            if (item.isCurrent) {
                edtContent.isEnabled = true
                tvCommit.visibility = View.VISIBLE
            } else {
                edtContent.isEnabled = false
                tvCommit.visibility = View.GONE
            }
            (edtContent.tag as? TextWatcher)?.let { edtContent.removeTextChangedListener(it) }
            edtContent.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    item.content = s?.toString() ?: ""
                    tvCount.text = "${s?.length ?: 0}/1000"
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            }.also { edtContent.tag = it })
            helper.addOnClickListener(R.id.tv_commit)
            // The text is set after the watcher is attached, so afterTextChanged runs at once. It
            // writes the same content back and refreshes the counter, for example "12/1000" for 12
            // characters.
            edtContent.setText(item.content)
            val rvItems = helper.getView<RecyclerView>(R.id.rv_items)
            rvItems.layoutManager = LinearLayoutManager(mContext)
            // The nested adapter is rebuilt on every bind, and isCurrent is passed in so check
            // items follow the same editable state as the note box.
            val adapter = PatrolCheckItemAdapter(item.checkItem, item.isCurrent)
            adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    when (view?.id) {
                        R.id.iv_upload -> {
                            // These positions tell a later addImage call where to append. The true
                            // flag with an empty string asks the host to supply an image.
                            pPos = helper.adapterPosition
                            cPos = position
                            callback?.invoke(true, "")
                        }
                        R.id.tv_check -> {
                            // The false flag marks a check click rather than an upload, and it
                            // passes the station name to the host.
                            callback?.invoke(false, item.patrolSite?.name)
                        }
                    }
                }

            })
            rvItems.adapter = adapter
        }
    }

    /**
     * The first argument is true for an upload request and false for a check click; the second is
     * empty or the station name.
     */
    private var callback: ((Boolean, String?) -> Unit)? = null

    /**
     * pPos and cPos both stay at -1 until an upload icon is clicked.
     */
    private var pPos = -1
    private var cPos = -1

    fun setUploadCallback(callback: (Boolean, String?) -> Unit) {
        this.callback = callback
    }

    /**
     * If a check item was recorded, the image is added to its img after a comma and only that row
     * is rebound. Before any upload click, or when the item is null, nothing happens.
     */
    fun addImage(image: String) {
        if (pPos > -1 && cPos > -1) {
            val checkItems = data[pPos]?.checkItem
            val item = checkItems?.get(cPos)
            if (item != null) {
                item.img += "," + image
                notifyItemChanged(pPos)
            }
        }
    }
}
