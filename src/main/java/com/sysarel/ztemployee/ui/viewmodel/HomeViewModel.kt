/*
 * Drives a home screen with one LiveData per data item, most of them filled from network queries
 * on the shared employee service. Each query method builds an observable from
 * EmployeeApp.instance.employeeService and attaches a SimpleSubscriber whose callback stores the
 * received HttpResult in the matching LiveData. It then passes both to the inherited request. Only
 * the draft count is read from the local database instead of the network. Setting LiveData.value
 * must happen on the main thread, so callers and callbacks are expected to run there.
 */
package com.sysarel.ztemployee.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PermissionEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairDetailEntity
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.entity.ReportFormEntity
import com.sysarel.ztemployee.entity.UnreadEntity
import com.sysarel.ztemployee.extension.database

class HomeViewModel : BaseViewModel() {
    /**
     * Created lazily on first access, so the observer and the later callback share one instance
     * for the life of this ViewModel; the same holds for every model field below.
     */
    val defaultHouseModel by lazy {
        MutableLiveData<HttpResult<PropertyEntity?>>()
    }

    /**
     * The location string is passed through unchanged, so its format is whatever defaultHouse
     * expects.
     */
    fun queryHouseByLatlng(latLng: String) {
        val observable = EmployeeApp.instance.employeeService.defaultHouse(latLng)
        val subscriber = SimpleSubscriber<PropertyEntity?>()
        subscriber.callback {
            // The whole HttpResult is stored rather than unwrapped, so observers read both the
            // status and the payload from it.
            defaultHouseModel.value = it
        }
        request(observable, subscriber)
    }

    val upcomingTaskNumModel by lazy {
        MutableLiveData<HttpResult<Int?>>()
    }

    /**
     * Repeated calls overwrite the single LiveData, so an observer sees whichever response arrives
     * last, not necessarily the one for the latest propertyId.
     */
    fun queryUpcomingTaskNum(propertyId: String) {
        val observable = EmployeeApp.instance.employeeService.queryUpcomingTaskNum(propertyId)
        val subscriber = SimpleSubscriber<Int?>()
        subscriber.callback {
            upcomingTaskNumModel.value = it
        }
        request(observable, subscriber)
    }

    val deviceModel by lazy {
        MutableLiveData<HttpResult<List<DeviceBaseInfo>?>>()
    }

    fun queryOffLine(propertyId: String) {
        val observable = EmployeeApp.instance.employeeService.queryOffLine(propertyId)
        val subscriber = SimpleSubscriber<List<DeviceBaseInfo>?>()
        subscriber.callback {
            deviceModel.value = it
        }
        request(observable, subscriber)
    }

    val deviceCheckModel by lazy {
        MutableLiveData<HttpResult<List<RepairInfoEntity>?>>()
    }

    fun queryOffDeviceMaintenance(propertyId: String) {
        val observable = EmployeeApp.instance.employeeService.queryOffDeviceMaintenance(propertyId)
        val subscriber = SimpleSubscriber<List<RepairInfoEntity>?>()
        subscriber.callback {
            deviceCheckModel.value = it
        }
        request(observable, subscriber)
    }

    val deviceDetailModel by lazy {
        MutableLiveData<HttpResult<List<RepairDetailEntity>?>>()
    }

    fun queryOffDeviceMaintenanceInfo(propertyId: String) {
        val observable =
            EmployeeApp.instance.employeeService.queryOffDeviceMaintenanceInfo(propertyId)
        val subscriber = SimpleSubscriber<List<RepairDetailEntity>?>()
        subscriber.callback {
            deviceDetailModel.value = it
        }
        request(observable, subscriber)
    }

    val patrolModel by lazy {
        // Unlike its neighbours, this list type is declared non-nullable inside HttpResult.
        MutableLiveData<HttpResult<List<PatrolInfoEntity>>>()
    }

    fun queryAllToDoTask(propertyId: String) {
        val observable = EmployeeApp.instance.employeeService.queryAllToDoTask(propertyId)
        val subscriber = SimpleSubscriber<List<PatrolInfoEntity>>()
        subscriber.callback {
            patrolModel.value = it
        }
        request(observable, subscriber)
    }

    val unreadModel by lazy {
        MutableLiveData<HttpResult<UnreadEntity?>>()
    }

    fun queryMsgUnreadNum() {
        val observable = EmployeeApp.instance.employeeService.queryMsgUnreadNum()
        val subscriber = SimpleSubscriber<UnreadEntity?>()
        subscriber.callback {
            unreadModel.value = it
        }
        request(observable, subscriber)
    }

    val permissionModel by lazy {
        MutableLiveData<HttpResult<List<PermissionEntity>?>>()
    }

    /**
     * The result is published to permissionModel, although the service method called is
     * queryUserApp.
     */
    fun queryPermission() {
        val observable = EmployeeApp.instance.employeeService.queryUserApp()
        val subscriber = SimpleSubscriber<List<PermissionEntity>>()
        subscriber.callback {
            permissionModel.value = it
        }
        request(observable, subscriber)
    }


    /**
     * Holds a plain Int rather than an HttpResult, because the count comes from a local query with
     * no network status to report.
     */
    val draftModel by lazy {
        MutableLiveData<Int?>()
    }

    // Posts null when no context or database is available
    fun queryDraftNum(context: Context?) = context?.database?.queryDraftCount().let {
        // Because plain let is used instead of ?.let, this assignment runs even when the chain
        // yields null, and the query runs synchronously on the calling thread.
        draftModel.value = it
    }


    val reportFormModel by lazy {
        // Both the HttpResult and its list are nullable, so observers must handle null at two
        // levels.
        MutableLiveData<HttpResult<List<ReportFormEntity>?>?>()
    }

    fun reportForm() {
        val observable = EmployeeApp.instance.employeeService.reportForm()
        val subscriber = SimpleSubscriber<List<ReportFormEntity>>()
        subscriber.callback {
            reportFormModel.value = it
        }
        request(observable, subscriber)
    }

    val reportFormContentModel by lazy {
        MutableLiveData<HttpResult<String?>?>()
    }

    /**
     * The url is forwarded as is to reportFormContent, and the String response is published whole
     * in reportFormContentModel.
     */
    fun reportFormContent(url: String) {
        val observable = EmployeeApp.instance.employeeService.reportFormContent(url)
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            reportFormContentModel.value = it
        }
        request(observable, subscriber)
    }

    /**
     * No callback is attached, so the response is never published to any LiveData.
     */
    fun uploadPosition(id: String, lonlat: String) {
        val observable = EmployeeApp.instance.employeeService.uploadPosition(id, lonlat)
        val subscriber = SimpleSubscriber<Any?>()
        // The log line is written before the request is issued, so it appears whatever the outcome
        // of the upload.
        Log.e("mmp", "上传成功，taskId：" + id + ",经纬度:" + lonlat)
        request(observable, subscriber)
    }
}
