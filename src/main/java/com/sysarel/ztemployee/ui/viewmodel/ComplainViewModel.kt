/*
 * Each method here gets an Observable from the employee service on EmployeeApp.instance. It pairs
 * that Observable with a SimpleSubscriber whose callback stores the HttpResult in its own
 * MutableLiveData, then passes both to the base class's request. Screens observe the field that
 * matches the call they make, and each call only writes to its own field. Because the callback
 * assigns value, LiveData requires it to run on the main thread.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.Complain
import com.sysarel.ztemployee.entity.OwnerEntity
import java.util.HashMap

/**
 * description 投诉
 */
class ComplainViewModel : ZTViewModel() {
    /**
     * Created lazily on first access, so a screen can start observing before queryOwnerById has
     * been called.
     */
    val ownerModel by lazy { MutableLiveData<HttpResult<OwnerEntity>>() }

    fun queryOwnerById(id: String) {
        val observable = EmployeeApp.instance.employeeService.queryOwnerById(id)
        val subscriber = SimpleSubscriber<OwnerEntity>().apply {
            callback {
                ownerModel.value = it
            }
        }
        request(observable, subscriber)

    }

    /**
     * Three fields hold the same JsonObject result type, but each is written only by its own
     * submit call, so an observer can tell which submission finished.
     */
    val commitModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }

    fun addComplaint(params: HashMap<String, String>) {
        val observable = EmployeeApp.instance.employeeService.addComplaint(params)
        val subscriber = SimpleSubscriber<JsonObject>().apply {
            callback {
                commitModel.value = it
            }
        }
        request(observable, subscriber)
    }

    val complainListModel by lazy { MutableLiveData<HttpResult<List<Complain>>>() }

    /**
     * 查询投诉列表
     * @param page 页码
     * @param size 每页数量
     * @param state 状态，-1 不筛选
     * @param propertyId 小区id
     * @param search 关键词搜索，空则不筛选
     */

    fun queryComplaintList(page: Int, size: Int, state: Int, propertyId: String, search: String) {
        // propertyId goes third here, unlike in this method's own parameter list. Sentinels become
        // null, for example state -1 and search "" both pass null, while state 2 and search "gate"
        // pass through unchanged.
        val observable = EmployeeApp.instance.employeeService.queryComplaintList(
            page, size, propertyId,
            if (state == -1) null else state, if (search.isEmpty()) null else search
        )
        val subscriber = SimpleSubscriber<List<Complain>>().apply {
            callback {
                complainListModel.value = it
            }
        }
        request(observable, subscriber)
    }

    /**
     * Holds the pending count for the given propertyId as an Int inside HttpResult.
     */
    val complainCountModel by lazy { MutableLiveData<HttpResult<Int>>() }

    fun queryToDoQuantity(propertyId: String) {
        val observable = EmployeeApp.instance.employeeService.queryToDoQuantity(propertyId)
        val subscriber = SimpleSubscriber<Int>().apply {
            callback {
                complainCountModel.value = it
            }
        }
        request(observable, subscriber)
    }

    val complainInfoModel by lazy { MutableLiveData<HttpResult<Complain>>() }
    /**
     * 查询投诉详情
     * @param id 投诉id
     * @param type 类型
     */

    fun queryComplaintInfo(id: String, type: String) {
        val observable = EmployeeApp.instance.employeeService.queryComplaintInfo(id, type)
        val subscriber = SimpleSubscriber<Complain>().apply {
            callback {
                complainInfoModel.value = it
            }
        }
        request(observable, subscriber)
    }

    val handleRltModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }
    /**
     * imgs may be null and is passed to the service as given.
     */
    fun handleComplaint(id: String, content: String, imgs: String?) {
        val observable = EmployeeApp.instance.employeeService.handleComplaint(id, content, imgs)
        val subscriber = SimpleSubscriber<JsonObject>().apply {
            callback {
                handleRltModel.value = it
            }
        }
        request(observable, subscriber)
    }

    val reviewRltModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }
    /**
     * 整改审核
     */

    fun examineComplaint(id: String, state: Int) {
        // state is sent as given; its meaning is set by the service.
        val observable = EmployeeApp.instance.employeeService.examineComplaint(id, state)
        val subscriber = SimpleSubscriber<JsonObject>().apply {
            callback {
                reviewRltModel.value = it
            }
        }
        request(observable, subscriber)
    }
}
