/*
 * Mutable holder of community code, room code and device Bluetooth MAC address.
 */
package com.sysarel.zhongtian.entity

class BlueOpenDoor {

    var community_code: String? = ""
    var room_code: String? = ""
    var bluetooth_code: String? = ""//设备mac地址
}
