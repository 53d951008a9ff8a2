/*
 * Adapts RxSubscriber to a single lambda set through callback(), which receives every outcome as
 * an HttpResult. That result is either the emitted one, a replacement for status 700 or 600, or
 * one built from a failure.
 */
package com.sysarel.zhongtian.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.helper.Constants

class SimpleSubscriber<T> : RxSubscriber<T>() {

    private var mCallback: ((HttpResult<out T>) -> Unit)? = null

    fun callback(callback: ((HttpResult<out T>) -> Unit)): SimpleSubscriber<T> {
        mCallback = callback
        return this
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        super.onTypeCastException(originalData, cause)
        // A cast failure reaches the callback as a result with Constants.RESPONSE_OK and null
        // message and data.
        mCallback?.invoke(HttpResult(Constants.RESPONSE_OK, null, null))
    }

    override fun onNext(value: HttpResult<out T>) {
        super.onNext(value)
        // For status 700 or 600, the callback gets a fixed message with null data, and a local
        // ACTION_TOKEN_INVALID broadcast is then sent.
        if (value.status==700 || value.status==600) {
            mCallback?.invoke(HttpResult(value.status, "token过期，请重新登录", null))

            LocalBroadcastManager.getInstance(ZTApplication.instance).sendBroadcast(Intent(Constants.ACTION_TOKEN_INVALID)
            )
        }else {
            mCallback?.invoke(value)
        }


    }

    override fun onFailure(code: Int, msg: String) {
        super.onFailure(code, msg)

        // The incoming msg is dropped, and the callback receives the code together with the
        // localized string.
        val errorMsg = ZTApplication.instance.getString(R.string.network_connect_error_try_again_later)
        mCallback?.invoke(HttpResult(code, errorMsg, null))

    }
}
