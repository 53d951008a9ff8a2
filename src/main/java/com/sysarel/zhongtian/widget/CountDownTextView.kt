/*
 * Shows a 60-second countdown on a text view. startCountdown disables the view, and an RxJava
 * interval then ticks once a second on the main thread, writing the seconds left. When the
 * interval completes, the view is enabled again and shows the obtain_verify_code string. The
 * subscription is kept in disposable, so destroy can stop the ticks early and release the observer
 * that holds this view.
 */
package com.sysarel.zhongtian.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sysarel.zhongtian.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CountDownTextView : AppCompatTextView {

    private var disposable: Disposable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun startCountdown() {
        isEnabled = false

        Observable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        this@CountDownTextView.isEnabled = true
                        this@CountDownTextView.text = this@CountDownTextView.context.getText(R.string.obtain_verify_code)
                    }

                    override fun onSubscribe(d: Disposable) {
                        this@CountDownTextView.disposable = d
                    }

                    override fun onNext(t: Long) {
                        // t is 0 on the first tick, one second after subscribing, so the text runs
                        // from 60s down to 1s before take(60) completes.
                        this@CountDownTextView.text = "${60 - t}s"
                    }

                    override fun onError(e: Throwable) {
                    }

                })

    }

    fun destroy() {
        disposable?.dispose()
    }

}
