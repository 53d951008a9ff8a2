/*
 * Observer for streams that emit the payload directly rather than an HttpResult. Each item
 * triggers onCallback and then onSuccess, and errors go to the inherited handleError.
 */
package com.sysarel.zhongtian.net

import android.util.Log
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class RxTSubscriber<T> : BaseSubscriber<T>(), Observer<T> {
    override fun onSuccess(msg: String, data: T) {
    }

    override fun onFailure(code: Int, msg: String) {
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
        Log.e("RxTSubscriber", cause.localizedMessage ?: "")
        val errorMsg = ZTApplication.instance.getString(R.string.network_connect_error_try_again_later)
        // A cast failure is logged and then reported through onFailure with code 10002 and the
        // localized connection-error string.
        onFailure(10002, errorMsg)
    }

    override fun onCallback() {
    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(value: T) {
        onCallback()

        onSuccess("request ok", value)

    }

    override fun onError(e: Throwable) {
        handleError(e)
    }
}
