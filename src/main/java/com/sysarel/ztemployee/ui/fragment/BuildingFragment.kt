/*
 * Lists the child entries of one map node and passes a tapped entry to the hosting picker screen.
 * newInstance stores the parent node and the house-file flag in the arguments, and the lazy
 * properties read them back on first use. onActivityCreated binds the adapter and registers the
 * response observer. It then requests the parent's children and shows a loading indicator, which
 * the observer clears on any response.
 */
package com.sysarel.ztemployee.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.BuildingAdapter
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.viewmodel.HouseViewModel
import kotlinx.android.synthetic.main.fragment_building.*
import org.jetbrains.anko.support.v4.toast

class BuildingFragment : BaseFragment() {

    companion object {
        /**
         * Stores the parent node and flag in the arguments bundle under the keys data and
         * houseFile, which the lazy properties below read.
         */
        fun newInstance(
            data: SimpleMapEntity,
            isHouseFile: Boolean
        ): BuildingFragment {
            val fragment = BuildingFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            bundle.putBoolean("houseFile", isHouseFile)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val houseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }
    private val buildingAdapter by lazy {
        BuildingAdapter(houseFile)
    }
    private val simpleMap by lazy {
        arguments?.getParcelable<SimpleMapEntity>("data")
    }
    /**
     * Falls back to false when there are no arguments; the adapter reads the flag once, when it is
     * first built.
     */
    private val houseFile by lazy {
        arguments?.getBoolean("houseFile", false) ?: false
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_building
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rv_list.adapter = buildingAdapter
        rv_list.layoutManager = LinearLayoutManager(rv_list.context)

        houseViewModel.simpleMapModel.observe(this, Observer {
            dismissLoading()
            // On a non-OK status the list keeps its previous data and the response message, or an
            // empty string, is toasted.
            if (it.status == Constants.RESPONSE_OK) {
                buildingAdapter.setNewData(it.data)
            } else {
                toast(it.msg ?: "")
            }
        })
        // A tap is passed on only in a HousePickerActivity; in any other host the safe cast gives
        // null and the tap is dropped.
        buildingAdapter.setOnItemClickListener { _, _, position ->
            (activity as? HousePickerActivity)?.onBuildingPicked(buildingAdapter.data[position])
        }

        // With no parent node the request uses type 0 and id "0".
        houseViewModel.getSimpleMapByParent(simpleMap?.dataType ?: 0, simpleMap?.id ?: "0")
        showLoading()
    }

}
