/*
 * Application subclass that keeps a static reference to itself and builds the Retrofit ZTService
 * on first use. It starts the IM and QR-code libraries only when running in the main process. Its
 * companion initializer registers the default refresh header and footer when the class is first
 * initialized.
 */
package com.sysarel.zhongtian.app

import android.app.Application

import com.sysarel.zhongtian.BuildConfig
import com.sysarel.zhongtian.api.ZTService
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AddCookiesInterceptor
import com.sysarel.zhongtian.net.LoggingInterceptor
import com.sysarel.zhongtian.net.ReceivedCookiesInterceptor
import com.sysarel.zhongtian.net.RetrofitFactory
import com.sysarel.zhongtian.net.TokenImpl
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import io.rong.imkit.utils.SystemUtils

import kotlin.properties.Delegates

open class ZTApplication : Application() {

    /**
     * Built lazily through retrofit() with its defaults (timeout 10, retry on), so every later
     * access reuses the same service instance.
     */
    val ztServer by lazy {
        retrofit().createClazz(ZTService::class.java)
    }
    
    companion object {

        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator)
        }

        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException;
         * only this class can set it.
         */
        var instance: ZTApplication by Delegates.notNull()
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * onCreate does not call this, so the SDKs start only when it is invoked. ImRongHelper.init
     * receives the application before getInstance is used.
     */
    open fun initThirdSdk() {
        if (isMainProcess()) {
            ImRongHelper.init(this)
            ImRongHelper.getInstance().initRongIm()
            ZXingLibrary.initDisplayOpinion(this)
        }
    }

    /**
     * The main process carries the package name; processes declared with android:process get a
     * different name and fail this comparison.
     */
    private fun isMainProcess(): Boolean {
        val currentProcessName = SystemUtils.getCurProcessName(this)
        return currentProcessName == applicationInfo.packageName
    }

    /**
     * Each call builds a new RetrofitFactory with its own TokenImpl objects over this application.
     * The log flag follows BuildConfig.DEVELOPER_MODE, while LoggingInterceptor is added in every
     * case.
     */
    fun retrofit(
        timeOut: Long = 10L,
        retry: Boolean = true
    ): RetrofitFactory {
        return RetrofitFactory.Builder()
            // the system property "ztemployee.server" points the app at another server (runs and tests)
            .baseUrl(System.getProperty("ztemployee.server", "https://app.backend.example:8343/"))
            .timeOut(timeOut)
            .retryOnConnectionFailure(retry)
            .enableLog(BuildConfig.DEVELOPER_MODE)
            .addInterceptor(ReceivedCookiesInterceptor(TokenImpl(this)))
            .addInterceptor(AddCookiesInterceptor(TokenImpl(this)))
            .addInterceptor(LoggingInterceptor())
            .create()
    }
    
}
