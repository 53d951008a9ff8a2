/*
 * Shows one level of a repair-type tree and reports the user's choice to the hosting
 * TypePickerActivity. The parent type arrives as the "data" argument set by newInstance. Its id,
 * or "0" when there is none, is sent to HouseViewModel.queryRepairTypes on the first load and on
 * each pull-to-refresh. A successful typeModel result fills the list, and tapping a row passes
 * that row to onTypePicked with false, while an empty successful result passes the parent itself
 * with true.
 */
package com.sysarel.ztemployee.ui.fragment

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TypeAdapter
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.ui.activity.TypePickerActivity
import com.sysarel.ztemployee.ui.viewmodel.HouseViewModel

class TypeFragment : BaseFragment() {


    /**
     * Scoped to this fragment rather than the activity, so each level of the picker keeps its own
     * typeModel.
     */
    private val houseViewModel: HouseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    private val typeAdapter by lazy { TypeAdapter() }

    /**
     * Null when newInstance was given null, which is the top level queried with "0"; an empty
     * result there picks nothing.
     */
    private val typeEntity by lazy {
        arguments?.getParcelable<TypeEntity>("data")
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_building
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            adapter = typeAdapter
            layoutManager = LinearLayoutManager(context)
        }
        houseViewModel.typeModel.observe(this,
            Observer<HttpResult<List<TypeEntity>>> {
                // The same observer serves the first load and every refresh, so it clears both the
                // loading dialog and the refresh spinner.
                dismissLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                if (it.status == Constants.RESPONSE_OK) {
                    if (it.data.isNullOrEmpty()) {
                        // No sub-types left: the current type is the final pick
                        typeEntity?.apply {
                            (activity as? TypePickerActivity)?.onTypePicked(this, true)
                        }
                        return@Observer
                    }
                    typeAdapter.setNewData(it.data)
                } else Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            })
        typeAdapter.setOnItemClickListener { adapter, view, position ->  (activity as? TypePickerActivity)?.onTypePicked(typeAdapter.data[position], false)}
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            houseViewModel.queryRepairTypes(typeEntity?.let {it.id} ?: "0")
        }
        showLoading()
        houseViewModel.queryRepairTypes(typeEntity?.let {it.id} ?: "0")
    }


    companion object {
        /**
         * Null is stored in the bundle as well, and the fragment then queries with "0".
         */
        fun newInstance(data: TypeEntity?): TypeFragment {
            return TypeFragment().apply {
                arguments = Bundle().apply { putParcelable("data", data) }
            }
        }
    }
}
