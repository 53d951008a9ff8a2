/*
 * Shared keys, broadcast action names, the page size and the response success code.
 */
package com.sysarel.zhongtian.helper

object Constants {

    const val TOKEN = "token"
    const val USER = "user"
    const val PAGE_SIZE=20
    const val AGREE_APP_POLICY = "agree_app_policy"
    const val ACTION_TOKEN_INVALID ="action_token_invalid"
    /**
     * Equals the platform connectivity-change broadcast action.
     */
    const val ACTION_NET_WORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE"
    const val RESPONSE_OK=200
    const val ADDRESS="address"
    const val LONLAT="lonLat"
    const val PROVINCE="province"
    const val CITY="city"
    const val REGION="region"
    const val TASKID="taskId"
}
