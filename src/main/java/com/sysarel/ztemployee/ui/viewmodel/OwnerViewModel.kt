/*
 * Runs two independent owner queries, a filtered list and a single owner's details, each with its
 * own LiveData that a lazy delegate creates on first access. Each query builds a service call,
 * attaches a subscriber whose callback stores the HttpResult, and passes both to request.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.OwnerEntity
import com.sysarel.ztemployee.entity.OwnerInfoEntity

class OwnerViewModel : BaseViewModel() {

    val ownerModel by lazy {
        MutableLiveData<HttpResult<List<OwnerEntity>>>()
    }

    fun queryAllOwner(params: HashMap<String, String>) {
        val observable = EmployeeApp.getInstance().getEmployeeService().queryAllOwner(params)
        val subscriber = SimpleSubscriber<List<OwnerEntity>>().apply {
            callback { ownerModel.value = it }
        }
        request(observable, subscriber)
    }

    val ownerInfoModel by lazy {
        MutableLiveData<HttpResult<OwnerInfoEntity>>()
    }

    fun queryOwnerInfo(id: String) {
        val observable = EmployeeApp.getInstance().getEmployeeService().queryOwnerInfo(id)
        val subscriber = SimpleSubscriber<OwnerInfoEntity>().apply {
            // If several lookups overlap, observers see whichever reply arrives last.
            callback { ownerInfoModel.value = it }
        }
        request(observable, subscriber)
    }
}
