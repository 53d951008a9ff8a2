/*
 * Creates an UnlockHelper for the given activity at construction and forwards every door-unlock
 * call to it, adapting the unlock callback to a Kotlin lambda.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import com.ajb.opendoor.UnlockHelper

class OpenDoorHelper(val activity: Activity) {
    private var unlockHelper: UnlockHelper
    fun init():Boolean=unlockHelper.init()

    fun startBelScan()=unlockHelper.startBleScan()

    fun unlock(codes:Array<String>)=unlockHelper.unLock(codes)

    fun release()=unlockHelper.release()

    /**
     * The listener's Int result is passed unchanged to the callback.
     */
    fun setUnlockListener(callback:(Int)->Unit)=unlockHelper.setOnUnlockListener { unlockResult: Int -> callback.invoke(unlockResult) }
    init {
        unlockHelper = UnlockHelper(activity)
    }
}
