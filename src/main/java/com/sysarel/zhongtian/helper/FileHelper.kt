package com.sysarel.zhongtian.helper

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Paths in the app's own storage (external files when mounted, else internal); no permission is
 * needed for either.
 */
object FileHelper {

    /**
     * A new, unused .jpg path in the pictures folder; the file itself is not created.
     */
    fun makeImageUrl(context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, "images")
        dir.mkdirs()
        val name = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(Date())
        var file = File(dir, "IMG_$name.jpg")
        var i = 1
        while (file.exists()) {
            file = File(dir, "IMG_${name}_${i++}.jpg")
        }
        return file.absolutePath
    }

    /**
     * The folder recordings are written to, created if missing.
     */
    fun makeAudioCacheDir(context: Context): File {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "audio")
        dir.mkdirs()
        return dir
    }
}
