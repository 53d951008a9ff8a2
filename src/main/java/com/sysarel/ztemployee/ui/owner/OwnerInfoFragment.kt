/*
 * Shows the owner's personal details as one newline-separated block in the right-hand text view,
 * filled when the activity passes in the shared owner entity.
 */
package com.sysarel.ztemployee.ui.owner

import android.os.Bundle
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.OwnerInfoEntity
import kotlinx.android.synthetic.main.fragment_owner_info.*

class OwnerInfoFragment : AbsOwnerFragment() {

    companion object {
        /**
         * The id is kept in the fragment arguments, which survive the fragment being recreated.
         */
        fun newInstance(ownerId: String): OwnerInfoFragment {
            val fragment = OwnerInfoFragment()
            val bundle = Bundle()
            bundle.putString("ownerId", ownerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_owner_info
    }

    // Lines run name, sex, phone, certificate type and id number. Sex code "1" gives the male
    // label and anything else, null included, the female one. Certificate codes 1 to 5 map to a
    // type name and others to an empty line, and a null field is appended as the text null.
    override fun bindData(owner: OwnerInfoEntity?) {
        val sb = StringBuilder().append(owner?.owner?.name).append("\n")
            .append(if ((owner?.owner?.sex) == "1") "男" else "女").append("\n")
            .append(owner?.owner?.phone).append("\n")
            .append(
                when (owner?.owner?.certificate) {
                    "1" -> "居民身份证"
                    "2" -> "户口簿"
                    "3" -> "军人身份证"
                    "4" -> "武警警察身份证"
                    "5" -> "港澳居民往来内地通行证"
                    else -> ""
                }
            ).append("\n")
            .append(owner?.owner?.idCode)
        tv_right.text = sb
    }

}
