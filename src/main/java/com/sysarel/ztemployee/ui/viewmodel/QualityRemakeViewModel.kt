/*
 * Submits a new quality rectification and asks the app-wide employee service for a generated work
 * order number, posting each HttpResult to a matching LiveData. Both methods follow the same
 * sequence: build the service observable, hand it with a subscriber to the inherited request, and
 * write the reply in the callback.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp

class QualityRemakeViewModel : BaseViewModel() {
    //新增质量整改结果模型
    val qualityInfoModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    //工单编号模型
    val qualityCodeModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * 新增质量整改
     */
    fun addQualityRectification(id: String,planTime: String,propertyId: String,receiveUserId: String,verificationStandardIds: String){
        // All five strings go to the service as given and in this order, and nothing checks them
        // here.
        val observable = EmployeeApp.instance.employeeService.addQualityRectification(id,planTime,propertyId,receiveUserId,verificationStandardIds)
        request(observable,SimpleSubscriber<String>().apply {
            callback {
                qualityInfoModel.value = it
            }
        })
    }

    /**
     * 生成工单编号
     */
    fun queryOrderCode(){
        val observable = EmployeeApp.instance.employeeService.queryOrderCode()
        request(observable,SimpleSubscriber<String>().apply {
            callback {
                qualityCodeModel.value = it
            }
        })
    }
}
