/*
 * Asks employeeService for app version information and publishes the HttpResult in
 * checkVersionModel for observers.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.VersionEntity

class PreferenceViewModel : ZTViewModel() {
    //检查app版本更新
    val checkVersionModel by lazy { MutableLiveData<HttpResult<VersionEntity>>() }

    fun checkAppVersion() {
        // The argument 2 is fixed, so every check sends the same value, and the method takes no
        // input.
        val observable = EmployeeApp.getInstance().employeeService.queryAppVersion(2)
        val subscriber = SimpleSubscriber<VersionEntity>()
        subscriber.callback {
            checkVersionModel.value = it
        }
        request(observable, subscriber)
    }
}
