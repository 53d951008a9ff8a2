/*
 * Binds task rows whose status text, action buttons and multi-select all depend on isFilter.
 * Selection lives in each entity's isCheck field, and selectModel decides whether selectors show.
 * toggleSelectModel, closeSelectModel and selectAll change that state and rebind every row. After
 * a selector tap or selectAll, the callback receives the checked entities and an all-selected
 * flag, so setCallback must run first for the host to hear about changes.
 */
package com.sysarel.ztemployee.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskForwardEntity

class TaskForwardAdapter(private val isFilter: Boolean) :
    BaseQuickAdapter<TaskForwardEntity, SimpleViewHolder>(R.layout.layout_task_forward_item) {

    private var selectModel = false //选择模式
    /**
     * Holds a single listener that gets the checked entities and whether every selectable item is
     * checked; setting a new one replaces the old.
     */
    private var callback: ((List<TaskForwardEntity>, Boolean) -> Unit)? = null


    /**
     * The same state number maps to different text depending on isFilter, e.g. state 7 has text
     * only when isFilter is false; the plan time uses time1 for type 1 and time otherwise.
     */
    override fun convert(helper: SimpleViewHolder?, item: TaskForwardEntity?) {
        helper?.setText(R.id.tv_sn, item?.code)?.setText(
            R.id.tv_status, when (item?.state) {
                0 -> if (isFilter) "审批中" else ""
                1 -> if (isFilter) "已同意" else "待办"
                2 -> if (isFilter) "不同意" else "超时待办"
                3 -> if (isFilter) "撤销" else "延期待办"
                4 -> if (isFilter) "待办" else "不同意"
                5 -> if (isFilter) "延期待办" else "已完成"
                6 -> if (isFilter) "超时待办" else "已作废"
                7 -> if (isFilter) "" else "已转派"
                else -> ""
            }
        )?.setText(R.id.tv_title, item?.name)?.setText(
            R.id.tv_plan_time,
            "计划时间：" + if (item?.type == 1) item.time1 else item?.time
        )
        val tvRollback = helper?.getView<TextView>(R.id.tv_rollback)
        val tvTurnTo = helper?.getView<TextView>(R.id.tv_turn_to)
        val tvInvoke = helper?.getView<TextView>(R.id.tv_invoke)
        // State 0 shows only the rollback button; states 2 and 4–6 show only the turn-to button
        // with different texts; other states hide all three.
        if (isFilter) {
            when (item?.state) {
                0 -> {
                    tvRollback?.visibility = View.VISIBLE
                    tvTurnTo?.visibility = View.GONE
                    tvInvoke?.visibility = View.GONE
                }
                2 -> {
                    tvRollback?.visibility = View.GONE
                    tvTurnTo?.visibility = View.VISIBLE
                    tvTurnTo?.text = "再次转派"
                    tvInvoke?.visibility = View.GONE
                }
                4, 5, 6 -> {
                    tvRollback?.visibility = View.GONE
                    tvTurnTo?.visibility = View.VISIBLE
                    tvTurnTo?.text = "任务转派"
                    tvInvoke?.visibility = View.GONE
                }
                else -> {
                    tvRollback?.visibility = View.GONE
                    tvTurnTo?.visibility = View.GONE
                    tvInvoke?.visibility = View.GONE
                }
            }
            // Registering these child clicks lets the host's item-child click listener receive
            // taps on the three buttons.
            val ivSelect = helper?.addOnClickListener(R.id.tv_rollback)
                ?.addOnClickListener(R.id.tv_turn_to)
                ?.addOnClickListener(R.id.tv_invoke)
                ?.getView<ImageView>(R.id.iv_select)
            // The selector shows only in select mode and only for rows passing the selectable rule
            // used below and in selectAll; e.g. state 5 with apply "1" stays hidden.
            if (selectModel) {
                if ((item?.state == 2) || (item?.state == 4) || (item?.state == 5) || (item?.state == 6)
                ) {
                    if (item.apply == "1") ivSelect?.visibility = View.GONE else ivSelect?.visibility =
                        View.VISIBLE
                } else {
                    ivSelect?.visibility = View.GONE
                }
            } else {
                ivSelect?.visibility = View.GONE
            }
            // Reads the flag from data, treating a null isCheck as unchecked; the listener below
            // captures isSelect and flips it on each tap, writing through the tap-time
            // adapterPosition.
            var isSelect = data[helper?.adapterPosition ?: 0].isCheck ?: false
            ivSelect?.setImageResource(if (isSelect) R.mipmap.radio_selected else R.mipmap.radio)
            ivSelect?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isSelect = !isSelect
                    ivSelect.setImageResource(if (isSelect) R.mipmap.radio_selected else R.mipmap.radio)
                    data[helper!!.adapterPosition].isCheck = isSelect
                    // fulfill counts every checked item and count every selectable item in the
                    // whole list; 3 selectable with 3 checked sends true, 2 of 3 sends false.
                    var fulfill = 0
                    var count = 0
                    data.forEach {
                        if (it.isCheck == true) {
                            fulfill++
                        }
                        Log.e(">>>>", it.state.toString())
                        // selectable items: not yet applied and in state 2, 4, 5 or 6
                        if ((it?.apply != "1") && ((it?.state == 2) ||
                                    (it?.state == 4) ||
                                    (it?.state == 5) ||
                                    (it?.state == 6))
                        ) {
                            count++
                        }
                    }
                    Log.e("====", "${fulfill}   === ${count}")

                    callback?.invoke(getCheckedTasks(), fulfill == count)
                }

            })


        } else {
            // Outside filter mode no action button is shown and no selector listener is attached.
            tvRollback?.visibility = View.GONE
            tvTurnTo?.visibility = View.GONE
            tvInvoke?.visibility = View.GONE
        }


    }

    /**
     * Leaves select mode and rebinds so every selector hides; isCheck flags in data are kept.
     */
    fun closeSelectModel() {
        selectModel = false
        notifyDataSetChanged()
    }

    /**
     * The full rebind is needed because selector visibility is decided only in convert.
     */
    fun toggleSelectModel() {
        selectModel = !selectModel
        notifyDataSetChanged()
    }

    /**
     * True checks only selectable items and false unchecks all; the callback gets isChecked
     * itself, not a recount, so true over five rows with two selectable reports two items and
     * true.
     */
    fun selectAll(isChecked: Boolean) {
        data.forEachIndexed { index, _ ->
            data[index].isCheck =
                isChecked && (data[index].apply != "1") && ((data[index].state == 2) || (data[index].state == 4) ||
                        (data[index].state == 5) ||
                        (data[index].state == 6))
        }
        callback?.invoke(getCheckedTasks(), isChecked)
        notifyDataSetChanged()
    }

    fun setCallback(callback: (List<TaskForwardEntity>, Boolean) -> Unit) {
        this.callback = callback
    }

    /**
     * Returns the checked entities themselves, in data order.
     */
    private fun getCheckedTasks(): List<TaskForwardEntity> {
        val tasks = ArrayList<TaskForwardEntity>()
        data.forEach {
            if (it.isCheck == true) {
                tasks.add(it)
            }
        }
        return tasks
    }
}
