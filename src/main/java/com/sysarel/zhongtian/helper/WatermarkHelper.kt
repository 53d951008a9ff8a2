package com.sysarel.zhongtian.helper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import java.io.File
import java.io.FileOutputStream

object WatermarkHelper {

    /**
     * Returns a copy of src with content drawn at (x, y) (top left of the text), textSize in px.
     * With wrap the text breaks into lines that fit the width right of x; else it is one line.
     * With recycle src is recycled once copied.
     */
    fun addTextWatermark(
        src: Bitmap,
        content: String,
        textSize: Int,
        color: Int,
        x: Float,
        y: Float,
        recycle: Boolean,
        wrap: Boolean
    ): Bitmap {
        val result = src.copy(src.config ?: Bitmap.Config.ARGB_8888, true)
        if (recycle && !src.isRecycled) src.recycle()
        val canvas = Canvas(result)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.textSize = textSize.toFloat()
        }
        val width = (result.width - x).toInt()
        if (wrap && width > 0) {
            @Suppress("DEPRECATION")
            val layout = StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            canvas.save()
            canvas.translate(x, y)
            layout.draw(canvas)
            canvas.restore()
        } else {
            // drawText takes the baseline, so move down by the ascent to start at y
            canvas.drawText(content, x, y - paint.ascent(), paint)
        }
        return result
    }

    /**
     * Writes bitmap to path as JPEG (quality 90), replacing any file there.
     */
    fun saveBitmap(path: String, bitmap: Bitmap) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.flush()
        }
    }
}
