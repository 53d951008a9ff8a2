/*
 * Wraps JPush: init turns off debug logging and starts the SDK, while setAlias and deleteAlias
 * bind or clear the device alias, both passing the same fixed value 10000.
 */
package com.sysarel.zhongtian.jpush

import android.content.Context

import cn.jpush.android.api.JPushInterface

import kotlin.jvm.JvmStatic

object JPushHelper {

    @JvmStatic
    fun init(context: Context) {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }
    @JvmStatic
    fun setAlias(context: Context,alia:String){
        JPushInterface.setAlias(context,10000,alia)
    }
    @JvmStatic
    fun deleteAlias(context: Context){
        JPushInterface.deleteAlias(context,10000)
    }
}
