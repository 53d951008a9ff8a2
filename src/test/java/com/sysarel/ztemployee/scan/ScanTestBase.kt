package com.sysarel.ztemployee.scan

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.NumberPicker
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the scan tests share: a project, a patrol task, the scanner with its camera, lists laid out. */
abstract class ScanTestBase : AppTestBase() {

    /** A patrol task with the points pos1 and pos2, as TaskInvokeActivity passes it to the scanner. */
    fun patrol(): PatrolInfoEntity = Gson().fromJson("""{"id":"pt1","state":1,"apply":"0","name":"夜间巡逻","lineName":"1号线",
        "planTime":"2024-05-03 20:00","patrolPositionWarppers":[{"id":"pos1","name":"1栋大堂","content":"","time":"","state":0},
        {"id":"pos2","name":"地下车库入口","content":"","time":"","state":0}]}""", PatrolInfoEntity::class.java)

    /** The scanner opened with these extras, camera permission granted. */
    fun scannerRun(type: Int, vararg extras: Pair<String, Parcelable>): ActivityController<ScannerActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(RuntimeEnvironment.getApplication(), ScannerActivity::class.java).putExtra("type", type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return start(ScannerActivity::class.java, intent)
    }

    fun scanner(type: Int, vararg extras: Pair<String, Parcelable>): ScannerActivity = scannerRun(type, *extras).get()

    /** Waits for the shown level of a drill-down picker (HousePicker/TypePicker) to list [name], and taps it. */
    fun pick(picker: FragmentActivity, name: String) {
        var row: View? = null
        waitFor("row $name") {
            val list = picker.supportFragmentManager.fragments.lastOrNull { !it.isHidden && it.view?.findViewById<View>(R.id.rv_list) != null }
                ?.requireView()?.findViewById<RecyclerView>(R.id.rv_list)
            row = list?.rows()?.firstOrNull { it.text(R.id.tv_text) == name }
            row != null
        }
        row!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The wheel of the option picker shown over [root]. */
    fun wheelIn(root: View): NumberPicker? = root.views().filterIsInstance<NumberPicker>().firstOrNull()

    /** The text of the QR code in [image] (zxing core, read as a clean code: its camera-style search misses about 1 code in 70). */
    fun decode(image: Bitmap): String {
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        val source = RGBLuminanceSource(image.width, image.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}
