/*
 * Wraps one configured Retrofit instance and hands out service implementations from it. The nested
 * Builder collects settings, and create() passes it to the private constructor. The init block
 * copies the timeout, retry flag, interceptors and base URL into an OkHttp client and Retrofit,
 * adding this package's converter factory and an RxJava 2 call adapter. Changes made to the
 * Builder after create() do not affect an instance that already exists.
 */
package com.sysarel.zhongtian.net

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitFactory private constructor(builder: Builder) {

    private val retrofit: Retrofit

    init {
        //配置okhttp
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(builder.timeOut, TimeUnit.SECONDS)
            .readTimeout(builder.timeOut, TimeUnit.SECONDS)
            .writeTimeout(builder.timeOut, TimeUnit.SECONDS)
            .retryOnConnectionFailure(builder.retryOnConnectionFailure)

        with(builder){
            // Interceptors are added in list order, which is the order in which they run on each
            // call.
            for (interceptor in interceptors) {
                clientBuilder.addInterceptor(interceptor)
            }
        }


        retrofit = Retrofit.Builder()
            .baseUrl(builder.baseUrl)
            .addConverterFactory(HttpConvertFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientBuilder.build())
            .build()
    }

    class Builder {
        //超时时间
        var timeOut: Long = 30

        //是否开启log日志
        var enableLog: Boolean = false


        //是否开启https证书配置
        var enableCustomSSL = false

        //baseUrl
        var baseUrl: String = ""

        var interceptors = ArrayList<Interceptor>()

        var retryOnConnectionFailure = true

        /**
         * 设置连接超时时间
         * @param time Second类型
         */
        fun timeOut(time: Long): Builder {
            timeOut = time
            return this
        }

        fun baseUrl(url: String): Builder {
            baseUrl = url
            return this
        }

        fun enableLog(enable: Boolean): Builder {
            this.enableLog = enable
            return this
        }

        fun enableCustomSSL(enable: Boolean): Builder {
            this.enableCustomSSL = enable
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            this.interceptors.add(interceptor)
            return this
        }

        fun retryOnConnectionFailure(retry: Boolean): Builder {
            this.retryOnConnectionFailure = retry
            return this
        }

        fun create(): RetrofitFactory {
            return RetrofitFactory(this)
        }
    }


    fun <T> createClazz(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }
}
