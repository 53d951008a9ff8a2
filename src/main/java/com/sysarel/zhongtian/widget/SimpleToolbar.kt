/*
 * Toolbar that shows a centered, single-line bold title and draws a divider strip along its bottom
 * edge. The init block reads text, text color, text size and divider color from the SimpleToolbar
 * styleable. It uses them to build the title view and the divider paint. setText changes only the
 * title view, while setDividerColor updates the paint and redraws. dispatchDraw paints the divider
 * after the children, so the divider sits on top of them.
 */
package com.sysarel.zhongtian.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.sysarel.zhongtian.R

class SimpleToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle)
    : Toolbar(context, attrs, defStyleAttr) {

    private val mText: String?
    private val mTextColor: Int
    private val mTextSize: Int
    private var divColor: Int
    val titleView: TextView
    private val paint: Paint

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SimpleToolbar)
        mText = array.getString(R.styleable.SimpleToolbar_android_text)
        mTextColor = array.getColor(R.styleable.SimpleToolbar_android_textColor, Color.WHITE)
        // The fallback of 16 is taken as pixels, not dp, because it is applied with
        // COMPLEX_UNIT_PX below.
        mTextSize = array.getDimensionPixelSize(R.styleable.SimpleToolbar_android_textSize, 16)
        divColor = array.getColor(R.styleable.SimpleToolbar_divColor, Color.TRANSPARENT)
        // Recycled only after every attribute has been read, since the TypedArray must not be
        // touched afterwards.
        array.recycle()

        titleView = TextView(context).apply {
            text = mText
            setTextColor(mTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
            typeface = Typeface.DEFAULT_BOLD
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        // Toolbar.LayoutParams with CENTER gravity places the title in the middle of the bar.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })

        paint = Paint().apply {
            color = divColor
            // One dp rounded to whole pixels, which is also the divider's height in dispatchDraw.
            strokeWidth = dp2px(1.0f).toFloat()
            style = Paint.Style.FILL
        }
    }

    fun setText(title: String?) {
        titleView.text = title
    }

    fun setText(@StringRes title: Int) {
        setText(context.getString(title))
    }

    fun setDividerColor(@ColorInt divColor: Int) {
        this.divColor = divColor
        paint.color = divColor
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The divider is the bottom strip of the toolbar, as high as the paint's stroke width.
        canvas.drawRect(0f, height - paint.strokeWidth, width.toFloat(), height.toFloat(), paint)
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, which becomes 3.
        return (dpValue * scale + 0.5f).toInt()
    }
}
