/*
 * Fetches owner and visit-task data and submits visit, rectification and review actions through
 * the employee service. Each response is published as an HttpResult on a LiveData field. Every
 * public method hands a service call and a SimpleSubscriber to the inherited request. The
 * subscriber's callback then writes the result into the matching field for observers. The three
 * write actions share visitModel, so its observer sees whichever of them answered last.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.OwnerEntity
import com.sysarel.ztemployee.entity.VisitEntity

/**
 *  @描述：   到访任务
 */
class VisitViewModel : ZTViewModel() {
    /**
     * Each field is built lazily on first access, so observers and callbacks share one instance.
     */
    val ownerModel by lazy { MutableLiveData<HttpResult<OwnerEntity>>() }
    val visitListModel by lazy { MutableLiveData<HttpResult<List<VisitEntity>>>() }
    val visitInfoModel by lazy { MutableLiveData<HttpResult<VisitEntity>>() }
    val visitCountModel by lazy { MutableLiveData<HttpResult<Int>>() }
    val visitModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }
    //根据业主id查询业主详情
    fun queryOwnerById(
        id: String
    ) {
        request(
            EmployeeApp.instance.employeeService.queryOwnerById(id),
            SimpleSubscriber<OwnerEntity>().callback {
                // Setting value replaces the previous result and notifies active observers;
                // LiveData requires this on the main thread.
                ownerModel.value = it
            })
    }
    //员工查询到访列表
    fun queryVisitList(page: Int, size: Int, state: Int, propertyId: String, search: String) {
        // The service takes propertyId before state, unlike this method's parameter order. A state
        // of -1 and an empty search both become null, so page 1, size 10, state -1, search ""
        // sends (1, 10, propertyId, null, null).
        request(
            EmployeeApp.instance.employeeService.queryVisitList(
                page,
                size,
                propertyId,
                if (state != -1) state else null,
                if (search.isEmpty()) null else search
            ),
            SimpleSubscriber<List<VisitEntity>>().callback {
                visitListModel.value = it
            }
        )
    }

    //查询到访信息
    fun queryVisitInfo(id: String,type:Int) {
        request(
            EmployeeApp.instance.employeeService.queryVisitInfo(id, type),
            SimpleSubscriber<VisitEntity>().callback {
                visitInfoModel.value = it
            }
        )
    }

    //根据小区查询到访数量
    fun queryVisitNum(propertyId: String) {
        request(
            EmployeeApp.instance.employeeService.queryVisitNum(propertyId),
            SimpleSubscriber<Int>().callback {
                visitCountModel.value = it
            }
        )
    }


    //录入到访信息接口
    fun visit(
        audio: String?,
        content: String,
        id: String,
        imgs: String?,
        receiveId: String?,
        receiveUserType: Int?,
        type: Int,
        taskTime: String?,
        visitImg: String
    ) {
        request(
            EmployeeApp.instance.employeeService.visit(
                audio,
                content,
                id,
                imgs,
                receiveId,
                receiveUserType,
                type,
                taskTime,
                visitImg
            ), SimpleSubscriber<JsonObject>().callback {
                // This shares visitModel with rectification and examineVisitTask, so the
                // JsonObject result alone does not show which call produced it.
                visitModel.value = it
            }
        )
    }
    //整改接口
    fun rectification(
        content: String,
        id: String,
        imgs: String?
    ) {
        request(
            EmployeeApp.instance.employeeService.rectification(
                content,id, imgs
            ), SimpleSubscriber<JsonObject>().callback {
                visitModel.value = it
            }
        )
    }

    //审查任务
    fun examineVisitTask(id: String, state: Int) {
        request(
            EmployeeApp.instance.employeeService.examineVisitTask(id, state),
            SimpleSubscriber<JsonObject>().callback {
                visitModel.value = it
            }
        )
    }

}
