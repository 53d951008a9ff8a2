/*
 * Shows a house's payment records as two text columns that line up row by row. bindData adds one
 * block per expenditure entry: five labels on the left and the five matching values on the right,
 * each block ending in a blank line.
 */
package com.sysarel.ztemployee.ui.house

import android.os.Bundle
import android.widget.TextView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseDetailEntity

/**
 * @PackageName  : com.sysarel.ztemployee.ui.house
 */
class HouseCostFragment : AbsHouseFragment() {
    override fun bindData(house: HouseDetailEntity?) {
        val leftStr = StringBuilder()
        val rightStr = StringBuilder()
        // A null house or a null expenditure list leaves both builders empty, which clears both
        // columns. Two entries give twelve lines per column: five rows plus a blank line each.
        house?.expenditure?.forEach {
            leftStr.append(
                "付款人\n" +
                        "服务请求人\n" +
                        "付款项目\n" +
                        "收款时间\n" +
                        "收款金额\n\n"
            )
            rightStr.append(
                "${it.payUser}\n" +
                        "${it.operator}\n" +
                        "${it.charges}\n" +
                        "${it.payTime}\n" +
                        "${it.amount}\n\n"
            )
        }
        // requireView throws if bindData runs before this fragment's view exists or after it is
        // destroyed.
        requireView().findViewById<TextView>(R.id.tv_left).text = leftStr
        requireView().findViewById<TextView>(R.id.tv_right).text = rightStr

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_house_cost
    }

    companion object {
        fun newInstance(houseId: String): HouseCostFragment {
            val fragment = HouseCostFragment()
            val bundle = Bundle()
            bundle.putString("houseId", houseId)
            fragment.arguments = bundle
            return fragment
        }

    }
}
