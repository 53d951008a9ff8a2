package com.sysarel.ztemployee.repair

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the repair tests share: the devices a user allows, results, camera and microphone. */
abstract class RepairTestBase : AppTestBase() {

    fun repair(id: String) = backend.find("repairs", id)

    fun lastRepair() = backend.rows("repairs").last()

    /** Microphone, storage and phone allowed, as the user allows them when asked. */
    fun grantDevices() = shadowOf(app.context).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    fun FragmentActivity.loading() = supportFragmentManager.findFragmentByTag("loading") != null

    /** Waits until the reply the screen shows its loading for has been handled. */
    fun FragmentActivity.settle() = waitFor("reply on ${javaClass.simpleName}") { !loading() }

    /** The result [child] set, handed to [parent] as Android does when the child finishes. */
    fun returnResult(parent: Activity, child: Activity) {
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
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
