package com.sysarel.zhongtian.net

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.helper.Constants

/**
 * SimpleSubscriber for Java callers: the callback is an interface, and every status, an expired
 * token's too, reaches it as it came.
 */
class JavaSimpleSubscriber<T> : RxSubscriber<T>() {
    interface Callback<T> {
        operator fun invoke(data: T)
    }

    private var mCallback: Callback<HttpResult<T>>? = null
    fun callback(callback: Callback<HttpResult<T>>) {
        mCallback = callback
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        super.onTypeCastException(originalData, cause)
        // A body that can't be cast to T still reports code 200 with null data, so callers see
        // success with no payload.
        mCallback?.invoke(HttpResult<T>(Constants.RESPONSE_OK, null, null))
    }


    override fun onNext(value: HttpResult<T>) {
        super.onNext(value)
        mCallback?.invoke(value)
    }

    override fun onFailure(code: Int, msg: String) {
        super.onFailure(code, msg)
        // Keeps the failure code but swaps msg for the localized network-error text.
        mCallback?.invoke(HttpResult<T>(code, ZTApplication.instance.getString(R.string.network_connect_error_try_again_later), null))
    }

}
