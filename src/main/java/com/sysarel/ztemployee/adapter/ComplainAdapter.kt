/*
 * Binds complaint records to list rows. One text holds complainant, house info and phone on
 * separate lines, and another holds insert time over receiver. Each row also shows the complaint
 * code and a state label whose text color depends on the state.
 */
package com.sysarel.ztemployee.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.helper.SimpleViewHolder
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.Complain
import org.jetbrains.anko.setTextColorResource

class ComplainAdapter : BaseQuickAdapter<Complain, SimpleViewHolder>(R.layout.layout_complain_item) {
    override fun convert(helper: SimpleViewHolder?, item: Complain?) {
        helper?.apply {
            setText(R.id.tv_contents, "${item?.complaintUser}\n${item?.housesInfo}\n${item?.complaintPhone}")
                    ?.setText(R.id.tv_time, "${item?.insertTime}\n${item?.receiverUser}")
                    ?.setText(R.id.tv_status, when (item?.state) {
                        // State 4 has no case of its own, so it falls into else and reads as
                        // completed, just like any unlisted value or null.
                        1 -> {
                            "已提交"
                        }
                        2 -> {
                            "待处理"
                        }
                        3 -> {
                            "待回访"
                        }
                        5 -> {
                            "已作废"
                        }
                        6 -> {
                            "已转派"
                        }
                        else -> {
                            "已完成"
                        }
                    })
                    ?.setText(R.id.tv_num, item?.code)
                    ?.getView<TextView>(R.id.tv_status)?.apply {
                        // Colors come from resource ids. State 1 uses colorTheme, and states 2 and
                        // 3 (pending handling and pending revisit) use colorYellow. Everything
                        // else, including voided (5) and transferred (6), uses colorBlack40.
                        setTextColorResource(when (item?.state) {
                            1 -> {
                                R.color.colorTheme
                            }
                            2, 3 -> {
                                R.color.colorYellow
                            }
                            else -> {
                                R.color.colorBlack40
                            }
                        })
                    }

        }

    }
}
