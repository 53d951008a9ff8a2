/*
 * Reads visitor history and opens a door for a visitor, extending BaseViewModel rather than
 * ZTViewModel. Each method passes a service call and a SimpleSubscriber to the inherited request.
 * The callback stores the HttpResult in its own lazily created LiveData, so within this class each
 * field is written by one method only.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.VisitorEntity
import com.sysarel.ztemployee.entity.VisitorListEntity
import com.sysarel.ztemployee.entity.VisitorUnreadEntity

/**
 *  @描述：   访客历史
 */
class VisitorViewModel : BaseViewModel() {
    val openDoorModel by lazy { MutableLiveData<HttpResult<String>>() }
    val unreadModel by lazy { MutableLiveData<HttpResult<VisitorUnreadEntity>>() }
    val visitorModel by lazy { MutableLiveData<HttpResult<List<VisitorListEntity>>>() }
    val visitorInfoModel by lazy { MutableLiveData<HttpResult<VisitorEntity>>() }


    //访客开门
    fun openDoor(id: String) {
        request(
            EmployeeApp.instance.employeeService.visitorsOpenDoor(id),
            SimpleSubscriber<String>().callback {
                openDoorModel.value = it
            })
    }

    //查询未读历史访客数量
    fun queryHistoryDataNum(id: String) {
        request(
            EmployeeApp.instance.employeeService.queryHistoryDataNum(id),
            SimpleSubscriber<VisitorUnreadEntity>().callback {
                // id is forwarded unchanged, and the unread count comes back inside a
                // VisitorUnreadEntity rather than as a plain number.
                unreadModel.value = it
            })
    }

    //查询历史访客列表
    fun queryHistoryData(
        params: HashMap<String, String>
    ) {
        // The params map is forwarded as given, so paging and filter keys are chosen entirely by
        // the caller.
        request(
            EmployeeApp.instance.employeeService.queryHistoryData(params),
            SimpleSubscriber<List<VisitorListEntity>>().callback {
                visitorModel.value = it
            })
    }

    //根据访客id查询信息
    fun queryVisitorsInfo(id: String) {
        request(
            EmployeeApp.instance.employeeService.queryVisitorsInfo(id),
            SimpleSubscriber<VisitorEntity>().callback {
                visitorInfoModel.value = it
            })
    }
}
