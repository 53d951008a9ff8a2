package com.sysarel.zhongtian.im

/**
 * The signed-in user as the IM sees it; built by ImRongHelper.OnConstCallback.getZTUser on each call.
 */
class ZTUser {
    var portrait: String? = null
    var userName: String? = null
    var userId: String? = null
    var token: String? = null
    // ImRongHelper.USER_TYPE_OWNER or USER_TYPE_EMPLOYEE; 0 when unknown
    var userType: Int = 0
}
