/*
 * Fragment that inflates fragment_report_form_data. newInstance puts the given type and dimens
 * into its arguments as ints under "type" and "dimens", and the class itself never reads them
 * back.
 */
package com.sysarel.ztemployee.ui.reporform

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.ztemployee.R

class ReportFormDataFragment : BaseFragment() {


    override fun getLayoutResId(): Int = R.layout.fragment_report_form_data

    companion object {
        fun newInstance(type: Int, dimens: Int): ReportFormDataFragment {
            val fragment = ReportFormDataFragment()

            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putInt("dimens",dimens)
            fragment.arguments = bundle
            return fragment
        }
    }


}
