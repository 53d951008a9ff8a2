/*
 * Collects every touch stroke into one shared Path, which onDraw paints on screen and createBitmap
 * paints on a white bitmap the size of the view. Moves and lifts notify the listener through
 * onDrawing.
 */
package com.sysarel.ztemployee.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Signature pad: draws the finger's strokes and hands them out as a bitmap.
 */
class PainterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * onDrawing follows every stroke; onDrawClear is for an emptied pad.
     */
    interface OnDrawEventListener {
        fun onDrawing()
        fun onDrawClear()
    }

    private var listener: OnDrawEventListener? = null
    private val path = Path()
    /**
     * Rounded joins and caps keep fast strokes smooth; the width is 4 dp, so on a density of 2 it
     * is 8 pixels.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
    }

    fun setOnDrawEventListener(listener: OnDrawEventListener) {
        this.listener = listener
    }

    /**
     * The signature on a white ground (JPEG keeps no transparency).
     */
    fun createBitmap(): Bitmap {
        // Bitmap.createBitmap throws for a width or height of 0, which a view has before layout;
        // the minimum of 1 avoids that.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture in the middle of a
                // signature.
                parent?.requestDisallowInterceptTouchEvent(true)
                // moveTo starts a new subpath, so a new stroke is not joined to the end of the
                // last one.
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                listener?.onDrawing()
            }
            MotionEvent.ACTION_UP -> {
                // A tap leaves a dot
                path.lineTo(event.x + 0.1f, event.y)
                listener?.onDrawing()
            }
            else -> return false
        }
        // Actions other than down, move and up have returned false already and skip this redraw.
        invalidate()
        return true
    }
}
