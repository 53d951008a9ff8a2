package com.sysarel.zhongtian.base.viewmodel

import androidx.lifecycle.ViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RxSubscriber
import com.sysarel.zhongtian.net.RxTSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class BaseViewModel : ViewModel() {

    /**
     * Every subscription made through request is added here, so disposing this container cancels
     * all calls still in flight. onCleared does so when the screen is gone.
     */
    val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onCleared() {
        disposables.clear()
    }

    fun <T> request(
        observable: Observable<HttpResult<T>>,
        rxSubscriber: RxSubscriber<in T>
    ) {
        observable.compose {
            // Work and disposal run on the io scheduler and results arrive on the main thread, so
            // callbacks may set LiveData values directly.
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            disposables.add(it)
        }.subscribe(rxSubscriber)
    }

    // Call-chain form of request(observable, rxSubscriber)
    @JvmName("requestChained")
    fun <T> Observable<HttpResult<T>>.request(rxSubscriber: RxSubscriber<in T>) = request(this, rxSubscriber)

    fun <T> request(
        observable: Observable<T>,
        rxSubscriber: RxTSubscriber<T>
    ) {
        observable.compose {
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            disposables.add(it)
        }.subscribe(rxSubscriber)
    }

    // Nothing waits for the result, so a failure is dropped as well.
    fun <T> request(observable: Observable<HttpResult<T>>) {
        observable.compose {
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            disposables.add(it)
        }.subscribe({}, {})
    }
}
