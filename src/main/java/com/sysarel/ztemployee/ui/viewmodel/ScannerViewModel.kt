/*
 * Turns scanned codes into lookups and publishes each result through its own LiveData field, so a
 * screen observes only the field for the scan it started. Online lookups build an RxJava
 * Observable from an app-wide service. They attach a SimpleSubscriber whose callback stores the
 * whole HttpResult, then pass both to the inherited request method. The two offline lookups query
 * the local database synchronously and publish the first matching device directly. Each field is
 * created lazily on first access, so observers and setters share one instance.
 */
package com.sysarel.ztemployee.ui.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.PatrolCheckEntity
import com.sysarel.ztemployee.entity.PositionInfo
import com.sysarel.ztemployee.entity.VisitorEntity
import com.sysarel.ztemployee.extension.getDatabase

import io.reactivex.Observable

class ScannerViewModel : BaseViewModel() {

    /**
     * Observers receive the HttpResult wrapper, not the unwrapped DeviceBaseInfo.
     */
    val deviceScannerModel: MutableLiveData<HttpResult<DeviceBaseInfo>> by lazy {
        MutableLiveData<HttpResult<DeviceBaseInfo>>()
    }
    val checkInScannerModel: MutableLiveData<HttpResult<PositionInfo>> by lazy {
        MutableLiveData<HttpResult<PositionInfo>>()
    }

    val repairScannerModel: MutableLiveData<HttpResult<DeviceBaseInfo>> by lazy {
        MutableLiveData<HttpResult<DeviceBaseInfo>>()
    }
    /**
     * Offline fields carry the bare entity. The value is null when no stored device matches the
     * code.
     */
    val repairScannerOfflineModel: MutableLiveData<DeviceBaseInfo> by lazy {
        MutableLiveData<DeviceBaseInfo>()
    }
    val deviceScannerOfflineModel: MutableLiveData<DeviceBaseInfo> by lazy {
        MutableLiveData<DeviceBaseInfo>()
    }
    val visitorScannerModel: MutableLiveData<HttpResult<VisitorEntity>> by lazy {
        MutableLiveData<HttpResult<VisitorEntity>>()
    }
    val patrolScannerViewModel: MutableLiveData<HttpResult<PatrolCheckEntity>> by lazy {
        MutableLiveData<HttpResult<PatrolCheckEntity>>()
    }

    /**
     *  设备扫码
     */
   fun deviceScanner(code: String, propertyId: String) {
        // Uses the service from getEmployeeServiceOffline(), as repairScanner does; the other
        // online lookups use getEmployeeService().
        val observable: Observable<HttpResult<DeviceBaseInfo>> =
            EmployeeApp.getInstance().getEmployeeServiceOffline().queryDeviceInfo1(code,propertyId)
        val subscriber = SimpleSubscriber<DeviceBaseInfo>().callback {
            deviceScannerModel.value = it
        }
        request(observable, subscriber)
    }

    /**
     * 签到扫码
     */
    fun checkInScanner(id:String){
        val observable: Observable<HttpResult<PositionInfo>> =
            EmployeeApp.getInstance().getEmployeeService().queryPositionInfo(id)
        val subscriber = SimpleSubscriber<PositionInfo>().callback {
            checkInScannerModel.value = it
        }
        request(observable, subscriber)
    }

    /**
     * 报修扫码
     */
   fun repairScanner(code: String) {
        val observable: Observable<HttpResult<DeviceBaseInfo>> =
            EmployeeApp.getInstance().getEmployeeServiceOffline().queryDeviceByCode(code)
        val subscriber = SimpleSubscriber<DeviceBaseInfo>().callback {
            repairScannerModel.value = it
        }
        request(observable, subscriber)
    }
    /**
     * 离线报修扫码
     */
   fun repairOfflineScanner(context: Context, code: String) {
        // The query runs on the calling thread and the result is published with setValue, so this
        // must be called from the main thread. An empty result list publishes null.
        val repairOfflineScannerModel =  context.getDatabase().queryDevice(code).firstOrNull()
        repairScannerOfflineModel.value = repairOfflineScannerModel
    }


    /**
     * 离线设备扫码
     */
    fun deviceOfflineScanner(context: Context, code: String) {
        // Same query as repairOfflineScanner, but published to a separate field so the device
        // screen and the repair screen never see each other's results.
        val deviceOfflineScannerModel =  context.getDatabase().queryDevice(code).firstOrNull()
        deviceScannerOfflineModel.value = deviceOfflineScannerModel
    }


    /**
     * 访客扫码
     */
    fun queryVisitors(code:String){
        val observable: Observable<HttpResult<VisitorEntity>> =
            EmployeeApp.getInstance().getEmployeeService().queryVisitors(code)
        val subscriber = SimpleSubscriber<VisitorEntity>().callback {
            visitorScannerModel.value = it
        }
        request(observable, subscriber)
    }
    

    /**
     * 巡更扫码
     */
    fun queryPatrol( id: String?,code:String){
        // A null id is sent as an empty string. The service takes code first and id second, the
        // reverse of this method's parameter order.
        val observable: Observable<HttpResult<PatrolCheckEntity>> =
            EmployeeApp.getInstance().getEmployeeService().queryPatrolTaskCheckItemInfo(code, id?:"")
        val subscriber = SimpleSubscriber<PatrolCheckEntity>().callback {
            patrolScannerViewModel.value = it
        }
        request(observable, subscriber)
    }

}
