/*
 * Observer for streams of HttpResult whose callbacks are all no-ops except onError, which hands
 * the throwable to the inherited handleError. Subclasses override only the hooks they need.
 */
package com.sysarel.zhongtian.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class RxSubscriber<T> : BaseSubscriber<T>(), Observer<HttpResult<out T>> {

    override fun onSuccess(msg: String, data: T) {
    }

    override fun onFailure(code: Int, msg: String) {
    }

    override fun onTypeCastException(originalData: String, cause: Throwable) {
    }

    override fun onCallback() {
    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(value: HttpResult<out T>) {

    }

    override fun onError(e: Throwable) {
        handleError(e)
    }
}
