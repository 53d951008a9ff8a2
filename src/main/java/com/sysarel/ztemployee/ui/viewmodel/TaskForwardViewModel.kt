/*
 * Fetches task-forwarding and review data from the employee service and publishes each response on
 * its own LiveData field for the UI to observe. Every public method follows one path: take an
 * Observable from EmployeeApp's employeeService, build a SimpleSubscriber whose callback stores
 * the HttpResult in the matching field, and hand both to the inherited request. The fields are
 * created lazily, so the field an observer gets on first access is the same one a later callback
 * writes to. The methods return nothing, and callers read results only through these fields.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.MyTaskNumEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.TaskForwardEntity
import com.sysarel.ztemployee.entity.TaskForwardNumEntity
import com.sysarel.ztemployee.entity.UserEntity

import java.util.HashMap

class TaskForwardViewModel: BaseViewModel() {

    /**
     * 获取任务转发数量
     */
    val taskNumModel by lazy { MutableLiveData<HttpResult<TaskForwardNumEntity>>() }

    /**
     * 获取待我审核数量
     */
    val myTaskNumModel by lazy { MutableLiveData<HttpResult<MyTaskNumEntity>>() }

    /**
     * 获取转发、审核、待我审批列表
     */
    val taskForwardModel by lazy { MutableLiveData<HttpResult<List<TaskForwardEntity>>>() }

    /**
     * 撤回任务
     */
    val revokeTaskReview by lazy { MutableLiveData<HttpResult<JsonObject>>() }

    /**
     * 保存任务
     */
    val taskApplyModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }

    /**
     * 任务转发|任务审批人员返回
     */
    val employeeModel by lazy { MutableLiveData<HttpResult<List<UserEntity>>>() }

    /**
     * 巡查任务信息
     */
    val patrolInfoModel by lazy { MutableLiveData<HttpResult<PatrolInfoEntity>>() }

    /**
     * 获取任务转发、任务审核数量
     *
     * @param propertyId
     */
    fun queryTaskNum(propertyId: String) {
        val observable = EmployeeApp.getInstance().employeeService.queryTaskForwardNum(propertyId)
        val mSubscriber = SimpleSubscriber<TaskForwardNumEntity>()
            .apply { callback { taskNumModel.value = it } }
        // The callback uses setValue, which LiveData allows only on the main thread, so this
        // depends on request delivering the result there. A repeated call replaces the previous
        // value instead of queuing it.
        request(observable,mSubscriber)
    }

    /**
     * 获取待我审核的数量
     */
    fun queryMyTaskNum() {
        val observable = EmployeeApp.getInstance().employeeService.queryMyTaskNum()
        val mSubscriber = SimpleSubscriber<MyTaskNumEntity>()
            .apply { callback { myTaskNumModel.value = it } }
        request(observable, mSubscriber)
    }

    /**
     * 获取转发、审核列表（isFilter 为 false 时获取我的任务）
     */
    fun queryTaskReview(isFilter: Boolean,params: HashMap<String, String>) {
        // Both branches publish to taskForwardModel, so an observer cannot tell a filtered review
        // list from the my-task list. If calls overlap, the field holds whichever response arrives
        // last.
        val observable =  if (isFilter) EmployeeApp.getInstance().employeeService.queryTaskReview(params)
        else EmployeeApp.getInstance().employeeService.queryMyTask(params)
        val mSubscriber = SimpleSubscriber<List<TaskForwardEntity>>()
            .apply { callback { taskForwardModel.value = it } }
        request(observable, mSubscriber)
    }

    /**
     * 撤回任务
     *
     * @param id
     * @param type
     */
    fun revokeTaskReview(id: String,type: Int) {
        // This function has the same name as the revokeTaskReview property. Kotlin keeps them
        // apart: revokeTaskReview(id, type) starts the request, and revokeTaskReview without
        // arguments is the LiveData that receives the result.
        val observable = EmployeeApp.getInstance().employeeService.revokeTaskReviewData(id,type)
        val mSubscriber = SimpleSubscriber<JsonObject>()
            .apply { callback { revokeTaskReview.value = it } }
        request(observable,mSubscriber)
    }


    /**
     * 保存各种任务
     */
    fun saveTaskReview(params: HashMap<String, String>) {
        val observable = EmployeeApp.getInstance().employeeService.saveTaskReview(params)
        val mSubscriber = SimpleSubscriber<JsonObject>()
            .apply { callback { taskApplyModel.value = it } }
        request(observable,mSubscriber)
    }

    /**
     * 人员返回（转发、审批）
     */
    fun queryAllUser(taskId: String,type: String) {
        val observable = EmployeeApp.getInstance().employeeService.queryAllUser(taskId,type)
        val mSubscriber = SimpleSubscriber<List<UserEntity>>()
            .apply { callback { employeeModel.value = it } }
        request(observable,mSubscriber)
    }

    /**
     * 查询巡查任务信息
     */
    fun queryPatrolById(id: String,state: String) {
        val observable = EmployeeApp.getInstance().employeeService.queryPatrolTaskInfo(id,state)
        val mSubscriber = SimpleSubscriber<PatrolInfoEntity>()
            .apply { callback { patrolInfoModel.value = it } }
        request(observable,mSubscriber)
    }
}
