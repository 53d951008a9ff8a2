package com.sysarel.ztemployee.repair

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the repair tests share: the project, the devices a user allows, results, pickers, camera and microphone. */
abstract class RepairTestBase : AppTestBase() {

    fun property(id: String = "p1"): PropertyEntity = Gson().fromJson(backend.find("properties", id), PropertyEntity::class.java)

    fun repair(id: String) = backend.find("repairs", id)

    fun lastRepair() = backend.rows("repairs").last()

    /** Microphone, storage and phone allowed, as the user allows them when asked. */
    fun grantDevices() = shadowOf(app.context).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun FragmentActivity.loading() = supportFragmentManager.findFragmentByTag("loading") != null

    /** Waits until the reply the screen shows its loading for has been handled. */
    fun FragmentActivity.settle() = waitFor("reply on ${javaClass.simpleName}") { !loading() }

    /** The result [child] set, handed to [parent] as Android does when the child finishes. */
    fun returnResult(parent: Activity, child: Activity) {
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** Answers the last screen [parent] started for a result with [data] (a picker's pick); gives that screen's intent. */
    fun answer(parent: Activity, data: Intent?): Intent {
        val started = shadowOf(parent).nextStartedActivityForResult.intent
        shadowOf(parent).receiveResult(started, Activity.RESULT_OK, data)
        idle()
        return started
    }

    private fun View.wheels(): List<NumberPicker> =
        (if (this is NumberPicker) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).wheels() } } ?: emptyList())

    /** On the option picker just opened: turns its wheel to [label] (or row [row]) and confirms. */
    fun pickOption(activity: Activity, label: String? = null, row: Int = 0) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val sheet = content.getChildAt(content.childCount - 1)
        val wheel = sheet.wheels().first()
        waitFor("options $label") { label == null || wheel.displayedValues?.contains(label) == true }
        wheel.value = label?.let { wheel.displayedValues.indexOf(it) } ?: row
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    fun clickRow(list: RecyclerView, position: Int) {
        waitFor("row $position") { (list.adapter?.itemCount ?: 0) > position }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    fun rows(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** "相册" on the image dialog, a photo handed back as the gallery (PictureSelector) returns it, watermarked and uploaded. */
    fun pickPhoto(activity: FragmentActivity, addId: Int) {
        val images = activity.findViewById<RecyclerView>(R.id.rv_images)
        val before = rows(images)
        activity.click(addId)
        activity.dialog()!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        val photo = File(activity.cacheDir, "photo-${System.nanoTime()}.jpg")
        photo.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        answer(activity, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = photo.path; isCompressed = true })))
        waitFor("photo uploaded") { rows(images) > before }
    }

    /** Holds the record button for [seconds] and lets go. */
    fun holdRecord(activity: Activity, seconds: Double) {
        val button = activity.findViewById<View>(R.id.tv_voice)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20f, 20f, 0))
        idle()
    }

    fun uploadOf(url: String?) = backend.uploads[url!!.substringAfterLast("/")]

    fun sent(path: String) = backend.received.last { it.path == path }

    fun field(path: String, name: String) = sent(path).fields[name]

    fun stored(id: String, name: String) = repair(id).str(name)
}
