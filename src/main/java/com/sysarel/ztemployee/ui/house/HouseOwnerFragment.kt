/*
 * Renders the household entries of a house detail as stacked text rows. For each household entry,
 * bindData inflates one item_house_owner_info row and fills its right-hand text with
 * newline-separated fields, then appends the row to the ll_info container. newInstance builds the
 * fragment with the house id stored in its arguments.
 */
package com.sysarel.ztemployee.ui.house

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseDetailEntity

class HouseOwnerFragment : AbsHouseFragment() {

    override fun bindData(house: HouseDetailEntity?) {
        // Nothing is added when house or householdInfo is null; otherwise one row is added per
        // entry, and since existing rows are never removed, calling bindData again appends more
        // rows rather than replacing them.
        house?.householdInfo?.forEach {
            // The row is inflated against ll_info to get its layout params, but with attachToRoot
            // false, because addView attaches it further down; view!! throws if the fragment's
            // view does not exist at this point.
            val inflate = layoutInflater.inflate(
                R.layout.item_house_owner_info,
                view!!.findViewById<LinearLayout>(R.id.ll_info),
                false
            )
            inflate.findViewById<TextView>(R.id.tv_right).text =
                StringBuilder().apply {
                    // The first line comes from the house-level state, not from the entry, so
                    // every row shows the same label; codes 1 to 8 each pick a fixed label, and
                    // any other or null state gives an empty line.
                    append(
                        when (house.housesInfo?.state) {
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
                    append("\n")
                    append(it?.name)
                    append("\n")
                    // Only the string "1" selects the first label; any other value, including
                    // null, selects the second.
                    append(if (it?.sex == "1") "男" else "女")
                    append("\n")
                    append(it?.phone)
                    append("\n")
                    // Certificate codes "1" to "5" map to fixed labels, and an unknown or null
                    // code gives an empty line.
                    append(when (it?.certificate) {
                        "1" -> {
                            "居民身份证"
                        }
                        "2" -> {
                            "户口簿"
                        }
                        "3" -> {
                            "军人身份证"
                        }
                        "4" -> {
                            "武警警察身份证"
                        }
                        "5" -> {
                            "港澳居民往来内地通行证"
                        }
                        else -> ""
                    })
                    append("\n")
                    // idCode falls back to an empty string, while name, phone and checkInTime are
                    // appended as they are, so a null in one of them appends the text null.
                    append(it?.idCode ?: "")
                    append("\n")
                    append(it?.checkInTime)
                }
            view!!.findViewById<LinearLayout>(R.id.ll_info).addView(inflate)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_house_owner

    companion object {
        /**
         * The house id is stored under the argument key "houseId".
         */
        fun newInstance(houseId: String): HouseOwnerFragment {
            return HouseOwnerFragment().apply {
                arguments = Bundle().apply {
                    putString("houseId", houseId)
                }
            }
        }
    }
}
