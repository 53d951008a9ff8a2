package com.sysarel.ztemployee.repair

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import backend.str
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.repair.RepairPublicActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the repair tests share: the devices a user allows, the public-area form filled in, the microphone. */
abstract class RepairTestBase : AppTestBase() {

    fun repair(id: String) = backend.find("repairs", id)

    fun lastRepair() = backend.rows("repairs").last()

    /** Microphone, storage and phone allowed, as the user allows them when asked. */
    fun grantDevices() = shadowOf(app.context).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    /** The public-area form as its user fills it: place, [type] from the picker, [level], the receiver in row [receiverRow]. */
    fun publicForm(place: String, type: TypeEntity, level: String, receiverRow: Int): RepairPublicActivity {
        val form = start(RepairPublicActivity::class.java, Intent().putExtra("property", property())).get()
        form.findViewById<EditText>(R.id.edt_place).setText(place)
        pickTypeAndLevel(form, R.id.tv_repair_type_select, type, R.id.level_select, level)
        form.click(R.id.tv_repair_receiver)
        val receiver = next(form, ManagerReceiverActivity::class.java)
        clickRow(receiver.findViewById(R.id.ll_name), receiverRow)
        receiver.onReceiverViewClick(View(receiver))
        returnResult(form, receiver)
        return form
    }

    /** On a repair form: [type] handed back by the type screen that [typeId] opens, then [level] on the picker that [levelId] opens. */
    fun pickTypeAndLevel(form: Activity, typeId: Int, type: TypeEntity, levelId: Int, level: String) {
        form.click(typeId)
        answer(form, Intent().putExtra("data", type))
        form.click(levelId)
        pickOption(form, level)
    }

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
