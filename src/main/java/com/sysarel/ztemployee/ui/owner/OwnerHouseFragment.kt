/*
 * Shows an owner's houses as two aligned text columns, with labels on the left and values on the
 * right. bindData builds both columns in StringBuilders, one block per house, and writes them into
 * the fragment's view. It must therefore only be called once the view exists.
 */
package com.sysarel.ztemployee.ui.owner

import android.os.Bundle
import android.widget.TextView

import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.OwnerInfoEntity

class OwnerHouseFragment : AbsOwnerFragment() {

    companion object {
        /**
         * Builds the fragment with the owner id stored in its arguments under "ownerId", which
         * survive fragment recreation.
         */
        fun newInstance(ownerId: String): OwnerHouseFragment {
            val fragment = OwnerHouseFragment()
            val bundle = Bundle()
            bundle.putString("ownerId", ownerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each house adds nine label lines to the left column and nine value lines to the right, so
     * row n of one column matches row n of the other; two houses give eighteen rows each. A null
     * owner or a null or empty house list leaves both views untouched. requireView throws if this
     * is called before the view is created.
     */
    override fun bindData(owner: OwnerInfoEntity?) {
        val sb1 = StringBuilder()
        val sb2 = StringBuilder()
        owner?.let {
            it.houses?.forEach { house ->
                sb1.append("房间号\n房屋状态\n建筑面积（㎡）\n套内面积（㎡）\n预售面积（㎡）\n下房号\n签约日期\n合同约定交付日期\n实际入伙日期\n")
                requireView().findViewById<TextView>(R.id.tv_left).text = sb1
                sb2.append(house.code).append("\n")
                sb2.append(
                    when (house.state) {
                        1 -> {
                            "未修建"
                        }
                        2 -> {
                            "修建中"
                        }
                        3 -> {
                            "未装修"
                        }
                        4 -> {
                            "装修中"
                        }
                        5 -> {
                            "未入住"
                        }
                        6 -> {
                            "已入住"
                        }
                        7 -> {
                            "未出租"
                        }
                        8 -> {
                            "已出租"
                        }
                        else -> {
                            ""
                        }
                    }
                ).append("\n")
                sb2.append(house.constructionArea).append("\n")
                sb2.append(house.innerArea).append("\n")
                sb2.append(house.presaleArea).append("\n")
                sb2.append(house.lowerRoomNumber).append("\n")
                sb2.append(house.signingDate).append("\n")
                sb2.append(house.contractDeliveryDate).append("\n")
                sb2.append(house.timeDeliveryDate).append("\n")
                requireView().findViewById<TextView>(R.id.tv_right).text = sb2
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_owner_house

}
