/*
 * Extends ZTApplication with two lazily built EmployeeService clients, companion-level flags
 * shared across the process, and startup hooks. initThirdSdk adds push setup and gives the IM
 * helper a callback for the current user and the success screen. onCreate then initializes
 * downloads with the launcher icon, the splash screen and the apk file name.
 */
package com.sysarel.ztemployee.app

import android.app.Activity
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.im.ZTUser
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.api.EmployeeService
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.SplashActivity
import com.sinata.download.DownloadLibrary

class EmployeeApp : ZTApplication() {

    companion object{
        /**
         * The cast succeeds only when the running Application is EmployeeApp, and lazy means it
         * happens once, on first access.
         */
        val instance: EmployeeApp by lazy { ZTApplication.instance as EmployeeApp }
        var DOWNLOAD_ID = 0L
        var netWorkEnable = true

        // Java-style forms that the view models and MainActivity call
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Without the renamed JVM name, this function would clash with the setter that the var
         * above already generates.
         */
        @JvmName("netWorkEnableOf")
        fun setNetWorkEnable(enable: Boolean) {
            netWorkEnable = enable
        }
    }

    val employeeService: EmployeeService by lazy { retrofit().createClazz(EmployeeService::class.java) }

    /**
     * Built from retrofit(3L, false) rather than the default retrofit(), so it is configured
     * separately from employeeService; neither client is created until first used.
     */
    val employeeServiceOffline: EmployeeService by lazy { retrofit(3L, false).createClazz(
            EmployeeService::class.java) }

    @JvmName("employeeServiceOf")
    fun getEmployeeService() = employeeService

    @JvmName("employeeServiceOfflineOf")
    fun getEmployeeServiceOffline() = employeeServiceOffline

    override fun initThirdSdk() {
        super.initThirdSdk()
        JPushHelper.init(this)
        ImRongHelper.getInstance().setConstCallback(object : ImRongHelper.OnConstCallback {
            // Reads the stored user on every call; if none is saved, portrait becomes an empty
            // string and name, id and token are null.
            override fun getZTUser(): ZTUser {
                val user = getUser(this@EmployeeApp)
                return ZTUser().apply {
                    portrait = user?.avatarImg ?: ""
                    userName = user?.name
                    userId = user?.id
                    token = user?.token
                    userType = 2
                }
            }

            override fun getOptionSucActivity(): Class<out Activity> {
                return OptionSucActivity::class.java
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        DownloadLibrary.init(this, R.mipmap.ic_launcher, SplashActivity::class.java, "employee.apk")
    }
}
