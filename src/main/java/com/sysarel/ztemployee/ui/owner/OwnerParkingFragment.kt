/*
 * Shows an owner's parking spaces as two aligned text columns, with labels on the left and values
 * on the right, or an empty notice when the owner has none.
 */
package com.sysarel.ztemployee.ui.owner

import android.os.Bundle
import android.view.View
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.OwnerInfoEntity
import kotlinx.android.synthetic.main.fragment_owner_parking.*

class OwnerParkingFragment : AbsOwnerFragment() {

    companion object {
        fun newInstance(ownerId: String): OwnerParkingFragment {
            val fragment = OwnerParkingFragment()
            val bundle = Bundle()
            bundle.putString("ownerId", ownerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_owner_parking
    }

    override fun bindData(owner: OwnerInfoEntity?) {
        // Only a non-null owner with a null or empty list shows the empty notice; a null owner
        // takes the other branch and shows the list layout with no rows.
        if (owner != null && owner.parkingSpace.isNullOrEmpty()) {
            tv_empty.visibility = View.VISIBLE
            ll_parking.visibility = View.GONE
        } else {
            tv_empty.visibility = View.GONE
            ll_parking.visibility = View.VISIBLE

            val leftStr = StringBuilder()
            val rightStr = StringBuilder()

            // Each space adds the same three labels on the left and its project, code and position
            // on the right, so two spaces give six lines per column; the text is reset on every
            // pass and ends holding all spaces.
            owner?.parkingSpace?.forEach {
                leftStr.append("所属项目").append("\n").append("车位编号").append("\n").append("车位所在位置").append("\n")

                tv_left.text = leftStr

                rightStr.append(it.property).append("\n").append(it.code).append("\n").append(it.position).append("\n")
                tv_right.text = rightStr
            }
        }
    }
}
