/*
 * Loads patrol task lists, counts and details, and sends patrol actions through employeeService,
 * publishing each response in its own LiveData. Every method takes the same path: it builds the
 * service observable from its arguments, attaches a SimpleSubscriber whose callback stores the
 * HttpResult in the matching field, and then passes both to request from ZTViewModel. The fields
 * are created lazily, so each ViewModel has one instance of each for views to observe, and each
 * field keeps only the latest result.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.PatrolEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PatrolNumEntity
import com.sysarel.ztemployee.entity.PatrolTaskNumEntity

class PatrolViewModel : ZTViewModel() {
    //巡检任务列表
    val patrolsViewModel by lazy { MutableLiveData<HttpResult<List<PatrolEntity>>>() }

    //巡检任务个数
    val patrolNumViewModel by lazy { MutableLiveData<HttpResult<PatrolNumEntity>>() }

    //巡检页面，新建，已办，待办任务数量查询接口
    val taskNumViewModel by lazy { MutableLiveData<HttpResult<PatrolTaskNumEntity>>() }

    //撤销回退
    val revokeTaskReview by lazy { MutableLiveData<HttpResult<String>>() }

    /**
     * params goes to queryPatrolTaskList unchanged; no keys are added or checked here.
     */
    fun query(params: HashMap<String, String>) {
        val observable = EmployeeApp.getInstance().employeeService
            .queryPatrolTaskList(params)
        val simpleSubscriber = SimpleSubscriber<List<PatrolEntity>>()
        // LiveData.setValue only works on the main thread, so this callback must be delivered
        // there. If two queries overlap, the one answered last decides the value.
        simpleSubscriber.callback {
            patrolsViewModel.value = it
        }
        request(observable, simpleSubscriber)
    }

    fun queryPatrolTaskListNum(time: String) {
        val observable = EmployeeApp.getInstance().employeeService
            .queryPatrolTaskListNum(time)
        val simpleSubscriber = SimpleSubscriber<PatrolNumEntity>()
        simpleSubscriber.callback {
            patrolNumViewModel.value = it
        }
        request(observable, simpleSubscriber)
    }

    fun queryPatrolTaskNum(propertyId: String) {
        val observable = EmployeeApp.getInstance().employeeService
            .queryPatrolTaskNum(propertyId)
        val simpleSubscriber = SimpleSubscriber<PatrolTaskNumEntity>()
        simpleSubscriber.callback {
            taskNumViewModel.value = it
        }
        request(observable, simpleSubscriber)
    }

    /**
     * The field and this method share the name revokeTaskReview. Inside the callback, the name
     * resolves to the LiveData property because a value is assigned to it.
     */
    fun revokeTaskReview(id: String, type: Int) {
        val observable = EmployeeApp.getInstance().employeeService
            .revokeTaskReview(id, type)
        val simpleSubscriber = SimpleSubscriber<String>()
        simpleSubscriber.callback {
            revokeTaskReview.value = it
        }
        request(observable, simpleSubscriber)
    }


    //根据巡检id查询巡检详情
    val patrolInfoModel by lazy { MutableLiveData<HttpResult<PatrolInfoEntity>>() }

    fun queryPatrolById(id: String, state: String) {
        val observable = EmployeeApp.getInstance().employeeService
            .queryPatrolTaskInfo(id, state)
        val simpleSubscriber = SimpleSubscriber<PatrolInfoEntity>()
        simpleSubscriber.callback {
            patrolInfoModel.value = it
        }
        request(observable, simpleSubscriber)
    }

    /**
     * 执行任务
     */
    val performPatrolModel by lazy { MutableLiveData<HttpResult<Any>>() }

    /**
     * The result is typed as HttpResult<Any>, so observers cannot rely on a specific body type.
     */
    fun performPatrol(id: String, result: String) {
        val observable = EmployeeApp.getInstance().employeeService.performPatrol(id, result)
        val subscriber = SimpleSubscriber<Any>()
        subscriber.callback {
            performPatrolModel.value = it
        }
        request(observable, subscriber)
    }
}
