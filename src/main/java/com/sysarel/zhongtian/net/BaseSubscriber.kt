/*
 * Base for HTTP callbacks that turns a failure into a numeric code. handleError first calls
 * onCallback. It then sends a DataThrowable to onTypeCastException with the raw data and cause,
 * and any other throwable to onFailure with a code and text.
 */
package com.sysarel.zhongtian.net

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownServiceException

import retrofit2.HttpException

abstract class BaseSubscriber<T> : HttpCallback<T> {

    protected fun handleError(e: Throwable) {
        onCallback()
        when (e) {
            is DataThrowable -> onTypeCastException(e.originalData, e.reason)
            // ConnectException is a SocketException, so it is matched first.
            is ConnectException -> onFailure(102, e.message ?: "")
            is SocketException -> onFailure(101, e.message ?: "")
            is SocketTimeoutException -> onFailure(408, e.message ?: "")
            is UnknownServiceException -> onFailure(502, e.message ?: "")
            is HttpException -> onFailure(e.code(), e.response()?.errorBody()?.string() ?: "")
            else -> onFailure(10001, e.message ?: "")
        }
    }
}
