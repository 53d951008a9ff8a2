/*
 * Loads device data for the UI: device types, grades, device lists, maintenance records with their
 * details, and patrol lists. Each network query gets an observable from the app-wide employee
 * service and passes it, with a SimpleSubscriber, to BaseViewModel.request. The subscriber's
 * callback then writes the HttpResult into one LiveData field for observers. One method reads
 * maintenance records from the local database instead and publishes a bare list. Each method
 * touches only its own field, so they can be called in any order.
 */
package com.sysarel.ztemployee.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DeviceLevelEntity
import com.sysarel.ztemployee.entity.DeviceTypeEntity
import com.sysarel.ztemployee.entity.RepairDetailEntity
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.extension.getDatabase
import java.util.HashMap

/**
 * 描述: 设备相关
 */
class DeviceViewModel : BaseViewModel() {

    /**
     * Each LiveData is created on first access and receives the whole HttpResult, not just the
     * list.
     */
    val deviceTypeModel by lazy { MutableLiveData<HttpResult<List<DeviceTypeEntity>>>() }

    val deviceLevelModel by lazy { MutableLiveData<HttpResult<List<DeviceLevelEntity>>>() }

    val devicesModel by lazy { MutableLiveData<HttpResult<List<DeviceBaseInfo>>>() }

    val deviceRepairInfoModel by lazy { MutableLiveData<HttpResult<List<RepairInfoEntity>>>() }

    /**
     * Carries a bare list because it is filled from the local database rather than a network
     * response.
     */
    val deviceRepairOfflineModel by lazy { MutableLiveData<List<RepairInfoEntity>>() }

    val deviceRepairDetailModel by lazy { MutableLiveData<HttpResult<List<RepairDetailEntity>>>() }

    /**
     * Holds the patrol list from queryPatrolList, kept apart from deviceRepairInfoModel though
     * both use the same record type.
     */
    val checkInModel by lazy { MutableLiveData<HttpResult<List<RepairInfoEntity>>>() }

    fun queryAllDeviceType() {
        val observable = EmployeeApp.instance.employeeService.queryAllDeviceType()
        request(observable, SimpleSubscriber<List<DeviceTypeEntity>>().apply {
            callback {
                // setValue must run on the main thread, so this relies on the callback being
                // delivered there.
                deviceTypeModel.value = it
            }
        })
    }

    fun queryAllDeviceGrade() {
        val observable = EmployeeApp.instance.employeeService.queryAllDeviceGrade()
        request(observable, SimpleSubscriber<List<DeviceLevelEntity>>().apply {
            callback {
                deviceLevelModel.value = it
            }
        })
    }

    /**
     * The filter map goes to the service call unchanged.
     */
    fun queryDevices(params: HashMap<String, String>) {
        val observable = EmployeeApp.instance.employeeService.queryDeviceInfo(params)
        request(observable, SimpleSubscriber<List<DeviceBaseInfo>>().apply {
            callback {
                devicesModel.value = it
            }
        })
    }

    fun queryDeviceMaintenance(params: HashMap<String, String>) {
        val observable = EmployeeApp.instance.employeeService.queryDeviceMaintenance(params)
        request(observable, SimpleSubscriber<List<RepairInfoEntity>>().apply {
            callback {
                deviceRepairInfoModel.value = it
            }
        })
    }

    /**
     * Queries the database on the calling thread and uses setValue, so this must be called from
     * the main thread.
     */
    fun queryDeviceMaintenanceOffline(context: Context, id: String, type: Int) {
        deviceRepairOfflineModel.value = context.getDatabase().queryDeviceCheck(id, type)
    }

    fun queryDeviceMaintenanceInfo(id: String) {
        val observable = EmployeeApp.instance.employeeService.queryDeviceMaintenanceInfo(id)
        request(observable, SimpleSubscriber<List<RepairDetailEntity>>().apply {
            callback {
                deviceRepairDetailModel.value = it
            }
        })
    }

    fun queryPatrolList(params: HashMap<String, String>) {
        val observable = EmployeeApp.instance.employeeService.queryPatrolList(params)
        request(observable, SimpleSubscriber<List<RepairInfoEntity>>().apply {
            callback {
                checkInModel.value = it
            }
        })
    }

}
