package com.sysarel.zhongtian.helper

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object SystemHelper {

    /**
     * Draws the window under a transparent status bar. The content root keeps clear of the bar by
     * fitting system windows, so layouts need not pad themselves; call after setContentView.
     */
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content?.getChildAt(0)?.let {
            it.fitsSystemWindows = true
            (it as? ViewGroup)?.clipToPadding = true
        }
    }
}
