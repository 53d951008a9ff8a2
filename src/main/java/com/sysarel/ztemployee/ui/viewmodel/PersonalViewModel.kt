/*
 * Fetches pages of the properties the user may access and publishes each response in
 * propertyModel. It uses the same subscriber-and-request path built on BaseViewModel.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.SimpleListEntity

class PersonalViewModel : BaseViewModel() {
    //权限内物业
    val propertyModel by lazy { MutableLiveData<HttpResult<List<SimpleListEntity>>>() }

    /**
     * page and size go straight to queryAccessibleHouses, and size defaults to
     * Constants.PAGE_SIZE. Each call replaces the earlier page in propertyModel rather than adding
     * to it.
     */
    fun queryProperty(page: Int, size: Int = Constants.PAGE_SIZE) {
        val observable = EmployeeApp.getInstance().employeeService
            .queryAccessibleHouses(page, size)
        val simpleSubscriber = SimpleSubscriber<List<SimpleListEntity>>()
        simpleSubscriber.callback {
            propertyModel.value = it
        }
        request(observable, simpleSubscriber)
    }

}
