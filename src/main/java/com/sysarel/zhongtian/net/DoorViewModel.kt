package com.sysarel.zhongtian.net

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.entity.BlueOpenDoor
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.entity.QrOpenDoor
import com.sysarel.zhongtian.im.ImRongHelper

/**
 * Doors of a project and the codes that open one: a QR code to show, or Bluetooth codes for the
 * door SDK.
 */
class DoorViewModel : BaseViewModel() {

    companion object {
        // doorList is asked as the employee, the user type getToken also sends
        const val USER_TYPE_EMPLOYEE = 2
        // generateBluetoothCode answers a QR code for type 1 and Bluetooth codes for type 2
        const val CODE_TYPE_QR = 1
        const val CODE_TYPE_BLUETOOTH = 2
    }

    val doorListModel: MutableLiveData<HttpResult<List<Door>>> by lazy { MutableLiveData() }

    val qrOpenDoorModel: MutableLiveData<HttpResult<QrOpenDoor>> by lazy { MutableLiveData() }

    val blueOpenDoorModel: MutableLiveData<HttpResult<List<BlueOpenDoor>>> by lazy { MutableLiveData() }

    fun queryDoorListModel(propertyId: String) {
        val observable = ImRongHelper.getInstance().appService().doorList(propertyId, USER_TYPE_EMPLOYEE)
        request(observable, SimpleSubscriber<List<Door>>().apply {
            callback { doorListModel.value = it }
        })
    }

    fun queryQrOpenDoorModel(id: String) {
        val observable = ImRongHelper.getInstance().appService().qrOpenDoor(id, CODE_TYPE_QR)
        request(observable, SimpleSubscriber<QrOpenDoor>().apply {
            callback { qrOpenDoorModel.value = it }
        })
    }

    fun queryBlueOpenDoorModel(id: String) {
        val observable = ImRongHelper.getInstance().appService().blueOpenDoor(id, CODE_TYPE_BLUETOOTH)
        request(observable, SimpleSubscriber<List<BlueOpenDoor>>().apply {
            callback { blueOpenDoorModel.value = it }
        })
    }
}
