/*
 * Fills the basic-info tab from a house detail. It writes one right-hand column of values for the
 * main house, then an optional parking list and an optional block for each subsidiary property.
 * Each section is built in a StringBuilder and set on its TextView in one assignment. The parking
 * and subsidiary containers are shown or hidden depending on whether their lists are empty.
 */
package com.sysarel.ztemployee.ui.house

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseDetailEntity

/**
 * @Description  : 房屋信息
 * @PackageName  : com.sysarel.ztemployee.ui.house
 */
class HouseInfoFragment : AbsHouseFragment() {
    override fun bindData(house: HouseDetailEntity?) {
        val infoStr = StringBuilder()
        // State codes 1 to 8 map to fixed labels. Any other code, or a missing house, gives an
        // empty first line, so the values below still land on their own lines.
        infoStr.append(
            when (house?.housesInfo?.state) {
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
                else -> ""
            }
        )
            .append("\n")
            .append(house?.housesInfo?.constructionArea)
            .append("\n")
            .append(house?.housesInfo?.innerArea)
            .append("\n")
            .append(house?.housesInfo?.presaleArea)
            .append("\n")
            .append(house?.housesInfo?.parkingSpace?.size.toString())
            .append("\n")
            .append(house?.housesInfo?.lowerRoomNumber)
            .append("\n")
            .append(house?.housesInfo?.signingDate)
            .append("\n")
            .append(house?.housesInfo?.contractDeliveryDate)
            .append("\n")
            .append(house?.housesInfo?.timeDeliveryDate)
            .append("\n")
        requireView().findViewById<TextView>(R.id.tv_right).text = infoStr
        // Only an empty, non-null list hides the parking row. A null list or a null house takes
        // the else branch, which shows the row with empty text.
        if (house?.housesInfo?.parkingSpace?.isEmpty() == true) {
            requireView().findViewById<LinearLayout>(R.id.ll_parking).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_parking).visibility = View.VISIBLE
            val parkingStr = StringBuilder()
            house?.housesInfo?.parkingSpace?.forEach {
                parkingStr.append(it).append("\n")
            }
            requireView().findViewById<TextView>(R.id.tv_parking).text = parkingStr
        }
        if (house?.housesInfo?.subsidiaryProperty?.isEmpty() == true) {
            requireView().findViewById<LinearLayout>(R.id.ll_sub).visibility = View.GONE
            // Returning here skips only the subsidiary columns; the main values and the parking
            // section are already set above.
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_sub).visibility = View.VISIBLE
        }
        val leftStr = StringBuilder()
        val rightStr = StringBuilder()
        // Each subsidiary adds eight labels plus a blank line to each column, so two subsidiaries
        // give eighteen lines per column.
        house?.housesInfo?.subsidiaryProperty?.forEach {
            leftStr.append(
                "房屋\n" +
                        "建筑面积\n" +
                        "套内面积\n" +
                        "预售面积\n" +
                        "物业费单价\n" +
                        "签约日期\n" +
                        "合同约定交付日期\n" +
                        "实际入伙日期\n\n"
            )
            // Values follow the eight labels in order. The fifth label, the property-fee unit
            // price, has no value, so an empty line is appended in its place to keep the three
            // dates aligned with their labels.
            rightStr.append(
                it.name
            ).append("\n")
                .append(it.constructionArea).append("\n")
                .append(it.innerArea).append("\n")
                .append(it.presaleArea).append("\n")
                .append("\n")
                .append(it.signingDate).append("\n")
                .append(it.contractDeliveryDate).append("\n")
                .append(it.timeDeliveryDate).append("\n\n")
        }
        requireView().findViewById<TextView>(R.id.tv_left_sub).text = leftStr
        requireView().findViewById<TextView>(R.id.tv_right_sub).text = rightStr

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_house_info
    }

    companion object {
        fun newInstance(houseId: String): HouseInfoFragment {
            val fragment = HouseInfoFragment()
            val bundle = Bundle()
            bundle.putString("houseId", houseId)
            fragment.arguments = bundle
            return fragment
        }

    }
}
