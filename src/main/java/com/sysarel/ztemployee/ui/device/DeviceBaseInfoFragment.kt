/*
 * Fills a device detail page from the device held by the hosting DeviceInfoActivityV2 once lazy
 * loading fires. lazyLoad writes each field into its labelled TextView. For grade and type it
 * falls back to the name fields, and formatTime cuts the three date fields down to a day with
 * slashes. It needs the host to be a DeviceInfoActivityV2 and its own view to exist already. If
 * device is null, the views keep what the layout gives them.
 */
package com.sysarel.ztemployee.ui.device

import android.widget.TextView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.ztemployee.R

class DeviceBaseInfoFragment : LazyLoadFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_device_info

    override fun initPrepare() {

    }

    override fun lazyLoad() {
        // This cast throws if any other activity hosts the fragment.
        val detail = (activity as DeviceInfoActivityV2).device
        if (detail != null) {
            // requireView throws if the fragment has no view yet.
            requireView().findViewById<TextView>(R.id.tv_code).text = detail.code
            requireView().findViewById<TextView>(R.id.tv_name).text = detail.name
            requireView().findViewById<TextView>(R.id.tv_model).text = detail.model
            // Shows grade when it has text, otherwise gradeName.
            requireView().findViewById<TextView>(R.id.tv_level).text =
                if (detail.grade.isNullOrEmpty()) detail.gradeName else detail.grade
            // Shows type when it has text, otherwise typeName.
            requireView().findViewById<TextView>(R.id.tv_type).text =
                if (detail.type.isNullOrEmpty()) detail.typeName else detail.type
            requireView().findViewById<TextView>(R.id.tv_state).text = detail.state
            requireView().findViewById<TextView>(R.id.tv_position).text = detail.position
            requireView().findViewById<TextView>(R.id.tv_company).text = detail.maintainName
            requireView().findViewById<TextView>(R.id.tv_company_phone).text = detail.maintainPhone
            requireView().findViewById<TextView>(R.id.tv_sale_name).text = detail.supplierName
            requireView().findViewById<TextView>(R.id.tv_sale_phone).text = detail.supplierPhone
            requireView().findViewById<TextView>(R.id.tv_buy_turn).text = detail.purchaseLot
            requireView().findViewById<TextView>(R.id.tv_buy_time).text =
                formatTime(detail.purchaseTime)
            requireView().findViewById<TextView>(R.id.tv_install_time).text =
                formatTime(detail.installationTime)
            requireView().findViewById<TextView>(R.id.tv_repair_time).text =
                formatTime(detail.warrantyTime)
            requireView().findViewById<TextView>(R.id.tv_reagen).text = detail.useRange
            requireView().findViewById<TextView>(R.id.tv_describe).text = detail.description
        }
    }

    /**
     * Keeps the first ten characters and turns dashes into slashes, so a value shaped "yyyy-MM-dd
     * HH:mm:ss" becomes "yyyy/MM/dd". Shorter strings come back as they are, dashes included.
     */
    private fun formatTime(time: String): String {
        if (time.length >= 10) {
            return time.substring(0, 10).replace("-", "/")
        }
        return time
    }
}
