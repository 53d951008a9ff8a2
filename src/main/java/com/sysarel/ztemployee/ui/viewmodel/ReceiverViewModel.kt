/*
 * Exposes receiver lists to the UI. Each of the three query methods asks the EmployeeApp employee
 * service for a list of ReceiverEntity, attaches a SimpleSubscriber and passes both to the
 * inherited request helper. All three write into the same receiverModel, so an observer sees only
 * the latest completed response, whichever query produced it.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.ReceiverEntity
import java.util.HashMap

class ReceiverViewModel : ZTViewModel() {

    /**
     * Created on first access, so the UI can observe it before any query runs; it stays empty
     * until the first response arrives.
     */
    val receiverModel: MutableLiveData<HttpResult<List<ReceiverEntity>>> by lazy {
        MutableLiveData<HttpResult<List<ReceiverEntity>>>()
    }

    fun queryReceiveUser(params: HashMap<String, String>) {
        val models = EmployeeApp.instance.getEmployeeService().queryReceiveUser(params)
        val subscriber =
            SimpleSubscriber<List<ReceiverEntity>>()
        subscriber.callback { d -> receiverModel.value = d}
        request(models, subscriber)
    }

    fun queryAllUser(params: HashMap<String, String>) {
        val models = EmployeeApp.instance.getEmployeeService().queryAllUser(params)
        val subscriber =
            SimpleSubscriber<List<ReceiverEntity>>()
        subscriber.callback { d -> receiverModel.value = d}
        request(models, subscriber)
    }

    fun queryDistributionUser() {
        val models = EmployeeApp.instance.getEmployeeService().queryDistributionUser()
        val subscriber =
            SimpleSubscriber<List<ReceiverEntity>>()
        subscriber.callback { d -> receiverModel.value = d}
        request(models, subscriber)
    }
}
