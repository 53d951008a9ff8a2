package com.sysarel.ztemployee.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 极光推送广播接收器
 */

class JSimpleReceiver : BroadcastReceiver() {
    /**
     * Receives broadcasts but takes no action on any intent, including null.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
