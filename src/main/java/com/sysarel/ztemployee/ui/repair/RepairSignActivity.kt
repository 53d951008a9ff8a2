/*
 * Captures a handwritten signature and returns it to the caller as a saved JPEG file path. On
 * creation it asks for external storage write permission and closes itself if that is refused. The
 * painter's draw and clear events enable or disable the confirm button. On confirm, the drawing is
 * compressed and written to a file on an IO thread. The path is then sent back with RESULT_OK, and
 * any error is shown as a toast.
 */
package com.sysarel.ztemployee.ui.repair

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.FileHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.widget.PainterView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

class RepairSignActivity : BaseActivity() {
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this activity's own request.
     */
    private val requestFilePermissionCode = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The request is asynchronous, so the rest of the screen is still set up while the
        // permission dialog is pending.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestFilePermissionCode
            )
        }

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        // The confirm button is only enabled once something has been drawn, and it is disabled
        // again after the drawing is cleared.
        findViewById<PainterView>(R.id.painter).setOnDrawEventListener(object : PainterView.OnDrawEventListener {
            override fun onDrawing() {
                findViewById<TextView>(R.id.tv_ok).isEnabled = true
            }

            override fun onDrawClear() {
                findViewById<TextView>(R.id.tv_ok).isEnabled = false
            }
        })

        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Save the signature as a JPEG file off the main thread and return its path
            Observable.just(findViewById<PainterView>(R.id.painter).createBitmap()).map {
                val outputStream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                val path = FileHelper.makeImageUrl(this@RepairSignActivity)
                val fos = FileOutputStream(path)
                // The stream is closed even when the write throws; the exception then reaches the
                // error callback below and is shown as a toast.
                try {
                    fos.write(outputStream.toByteArray())
                    fos.flush()
                } finally {
                    fos.close()
                }
                return@map path
            }.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The caller reads the saved file path from the "data" extra.
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", it))
                    finish()
                }, {
                    Toast.makeText(this@RepairSignActivity, it.message ?: "", Toast.LENGTH_SHORT).show()
                })
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestFilePermissionCode) {
            // An empty result, as when the request is cancelled, is treated the same as a denial
            // and closes the screen.
            if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_sign
    }
}
