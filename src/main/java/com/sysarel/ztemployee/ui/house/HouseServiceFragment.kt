/*
 * Shows a house's repair records as a list. initPrepare attaches a lazily created ServiceAdapter
 * to rv_service, and bindData replaces the adapter's data with the house's repair list.
 */
package com.sysarel.ztemployee.ui.house

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ServiceAdapter
import com.sysarel.ztemployee.entity.HouseDetailEntity

class HouseServiceFragment : AbsHouseFragment() {

    private val serviceAdapter: ServiceAdapter by lazy { ServiceAdapter() }

    /**
     * The super call runs first, and this step needs the fragment view to exist, since view!!
     * throws otherwise.
     */
    override fun initPrepare() {
        super.initPrepare()
        view!!.findViewById<RecyclerView>(R.id.rv_service).run {
            adapter = serviceAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun bindData(house: HouseDetailEntity?) {
        // A null house passes null to setNewData.
        serviceAdapter.setNewData(house?.repair)
    }

    override fun getLayoutResId() = R.layout.fragment_house_service

    companion object {
        fun newInstance(houseId: String): HouseServiceFragment {
            return HouseServiceFragment().apply {
                arguments = Bundle().apply {
                    putString("houseId", houseId)
                }
            }
        }
    }
}
