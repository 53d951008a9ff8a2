package com.sysarel.ztemployee.repair

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import backend.str
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the repair tests share: the devices a user allows, the microphone. */
abstract class RepairTestBase : AppTestBase() {

    fun repair(id: String) = backend.find("repairs", id)

    fun lastRepair() = backend.rows("repairs").last()

    /** Microphone, storage and phone allowed, as the user allows them when asked. */
    fun grantDevices() = shadowOf(app.context).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    /** Holds the record button for [seconds] and lets go. */
    fun holdRecord(activity: Activity, seconds: Double) {
        val button = activity.findViewById<View>(R.id.tv_voice)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20f, 20f, 0))
        idle()
    }

    fun stored(id: String, name: String) = repair(id).str(name)
}
