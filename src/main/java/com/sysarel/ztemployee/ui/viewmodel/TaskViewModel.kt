/*
 * Requests the task count for a property from the employee service and publishes the HttpResult on
 * taskNumModel. It uses the same Observable, SimpleSubscriber and request path as
 * TaskForwardViewModel. Its taskNumModel is separate from the one in TaskForwardViewModel and
 * carries a different entity type.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.TaskNumEntity

class TaskViewModel: BaseViewModel() {

    /**
     * 获取任务数量
     */
    val taskNumModel by lazy { MutableLiveData<HttpResult<TaskNumEntity>>() }

    /**
     * 获取任务数量
     *
     * @param propertyId
     */
    fun queryTaskNum(propertyId: String) {
        val observable = EmployeeApp.getInstance().employeeService.queryTaskNum(propertyId)
        val mSubscriber = SimpleSubscriber<TaskNumEntity>()
            .apply { callback { taskNumModel.value = it } }
        request(observable,mSubscriber)
    }
}
