/*
 * Sends profile and password updates through the app-wide employee service and publishes each
 * server reply on its own LiveData. Each method builds a service observable and passes it with a
 * subscriber to the inherited request. The subscriber's callback then stores the HttpResult, so
 * observers see only the latest reply for each action.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp

class ProfileViewModel : ZTViewModel() {
    //更新个人资料结果模型
    val updateModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    //修改密码结果模型
    val updatePwdModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * 更新个人资料
     */
    fun updateProfile(params: HashMap<String, String>){
        val observable = EmployeeApp.instance.employeeService.updateProfile(params)
        request(observable,SimpleSubscriber<String>().apply {
            callback {
                // Setting value is only allowed on the main thread, so this callback has to be
                // delivered there.
                updateModel.value = it
            }
        })
    }


    /**
     * 修改密码
     */
    fun updatePassword(newPwd:String,oldPwd: String){

        val observable = EmployeeApp.instance.employeeService.updatePassword(newPwd,oldPwd)
        request(observable,SimpleSubscriber<String>().apply {
            callback {
                updatePwdModel.value = it
            }
        })
    }
}
