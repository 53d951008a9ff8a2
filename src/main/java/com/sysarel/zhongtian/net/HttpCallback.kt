package com.sysarel.zhongtian.net

/**
 * Outcomes a subscriber routes a request to; BaseSubscriber.handleError calls onCallback first.
 */
interface HttpCallback<T> {

    fun onSuccess(msg: String, data: T)

    fun onFailure(code: Int, msg: String)

    /**
     * The body arrived but could not be parsed into the expected type.
     */
    fun onTypeCastException(originalData: String, cause: Throwable)

    fun onCallback()
}
