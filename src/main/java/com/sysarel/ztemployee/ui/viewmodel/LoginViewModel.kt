/*
 * Sends login and password-reset requests through the employee service and publishes each reply to
 * its own LiveData. Each method builds the service call, attaches a subscriber whose callback
 * stores the HttpResult, and hands both to request from ZTViewModel.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.LoginEntity

class LoginViewModel : ZTViewModel() {

    // 登录结果
    val loginModel by lazy {
        MutableLiveData<HttpResult<LoginEntity>>()
    }

    fun login(account: String, pwd: String) {
        val observable = EmployeeApp.getInstance().getEmployeeService().login(pwd, account)
        val subscriber = SimpleSubscriber<LoginEntity>().apply {
            // Setting value directly means this callback must run on the main thread, and each
            // reply replaces the previous one.
            callback { loginModel.value = it }
        }
        request(observable, subscriber)
    }

    // 忘记密码
    val forgetPwdModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    fun forgetPwd(authCode: String, password: String, username: String) {
        val observable =
            EmployeeApp.getInstance().getEmployeeService().forgetPwd(authCode, password, username)
        val subscriber = SimpleSubscriber<String>().apply {
            callback { forgetPwdModel.value = it }
        }
        request(observable, subscriber)
    }

}
