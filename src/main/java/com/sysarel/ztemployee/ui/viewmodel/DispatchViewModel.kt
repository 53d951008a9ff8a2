/*
 * Fetches task-dispatch lists, submits dispatch requests and loads RepairEntity, QualityEntity,
 * Complain and VisitEntity details, publishing each server reply in its own LiveData. Every method
 * follows the same path: it gets the employee service from the application instance, builds an
 * observable for the call, and attaches a SimpleSubscriber whose callback stores the HttpResult in
 * the matching field. It then hands both to the base class's request. Screens observe the fields
 * and call the methods, and each field keeps only the latest reply of its call.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.Complain
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.entity.RepairEntity
import com.sysarel.ztemployee.entity.TaskDispatchEntity
import com.sysarel.ztemployee.entity.VisitEntity

/**
 * Each call writes only to its own LiveData, so observers of one query are never triggered by
 * another query's result.
 */
class DispatchViewModel : BaseViewModel(){

    /**
     * 任务调度列表
     */
    val taskDispatchModel by lazy { MutableLiveData<HttpResult<List<TaskDispatchEntity>>>()  }
    /**
     * 调度
     */
    val dispatchModel by lazy { MutableLiveData<HttpResult<String>>()  }
    /**
     * 维修详情
     */
    val repairInfoModel by lazy { MutableLiveData<HttpResult<RepairEntity>>()  }

    /**
     * 返修详情
     */
    val qualityInfoModel by lazy { MutableLiveData<HttpResult<QualityEntity>>()  }

    /**
     * 投诉详情
     */
    val complainInfoModel by lazy { MutableLiveData<HttpResult<Complain>>()  }
    /**
     * 回访详情
     */
    val visitInfoModel by lazy { MutableLiveData<HttpResult<VisitEntity>>()  }

    /**
     * The query map goes to the service unchanged, and each reply replaces taskDispatchModel's
     * value, so a refresh overwrites the previous list rather than appending to it.
     */
    fun queryAssignmentList(params: HashMap<String,String>){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryAssignmentList(params)

        val subscriber = SimpleSubscriber<List<TaskDispatchEntity>>()
        subscriber.callback {
            // Assigning value is LiveData's setValue, which must run on the main thread, so this
            // callback has to be delivered there.
            taskDispatchModel.value = it
        }
        // The callback is registered before the request starts, so the reply has a handler once
        // the call completes.
        request(observable,subscriber)
    }

    /**
     * 调度
     */
    fun distribution(params: HashMap<String,String>){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.distribution(params)

        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            // Each call makes a new subscriber, so two overlapping dispatches both write here, and
            // whichever reply arrives last is what observers keep.
            dispatchModel.value = it
        }
        request(observable,subscriber)
    }
    /**
     * The id and type are passed to the service as given. The type is an Int here and in
     * queryVisitInfo but a String in queryComplaintInfo, so callers must match each signature.
     */
    fun queryRepairById(id:String,type:Int){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryRepairById(id,type)

        val subscriber = SimpleSubscriber<RepairEntity>()
        subscriber.callback {
            repairInfoModel.value = it
        }
        request(observable,subscriber)

    }
    /**
     * 返修详情
     */
    fun queryQualityRectificationInfo(id: String){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryQualityRectificationInfo(id)

        val subscriber = SimpleSubscriber<QualityEntity>()
        subscriber.callback {
            qualityInfoModel.value = it
        }
        request(observable,subscriber)
    }
     /**
     * 投诉详情
     */
    fun queryComplaintInfo(id: String,type:String){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryComplaintInfo(id,type)

        val subscriber = SimpleSubscriber<Complain>()
        subscriber.callback {
            // The fields are lazy, so this write creates complainInfoModel if no observer has read
            // it yet.
            complainInfoModel.value = it
        }
        request(observable,subscriber)
    }

    /**
     * 回访详情
     */
    fun queryVisitInfo(id: String,type:Int){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryVisitInfo(id,type)

        val subscriber = SimpleSubscriber<VisitEntity>()
        subscriber.callback {
            visitInfoModel.value = it
        }
        request(observable,subscriber)
    }
}
