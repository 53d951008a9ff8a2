package com.sysarel.zhongtian.helper

import android.app.Activity
import android.view.View

/**
 * Colour of the status bar's icons and text.
 */
object StatusBarHelper {

    /**
     * Dark icons, for a light bar.
     */
    fun statusBarLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Light icons, for a dark or coloured bar.
     */
    fun statusBarDarkMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
