/*
 * Measures and places children in wrapping rows. onMeasure and onLayout walk the children in the
 * same order and break rows by the same rule, so the measured size matches what is laid out. Both
 * skip GONE children and count each child's margins in its width and height. The layout-params
 * overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.sysarel.zhongtian.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next one would not fit.
 * Children are spaced by SPACING_DP (plus their own margins).
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Dp to px, rounded to nearest: 5 dp at density 2.75 gives 13.75 + 0.5, so 14 px.
     */
    private val spacing = (SPACING_DP * resources.displayMetrics.density + 0.5f).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit every child stays on one row.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Each child is measured against the whole parent spec; the width already used in the
            // row is not subtracted.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A break needs at least one child already in the row, so a child wider than maxWidth
            // sits alone on its own row rather than leaving an empty row before it.
            if (rowWidth > 0 && rowWidth + spacing + w > maxWidth) {
                usedWidth = maxOf(usedWidth, rowWidth)
                usedHeight += rowHeight + spacing
                rowWidth = 0
                rowHeight = 0
            }
            // Example: maxWidth 300, spacing 14, children 120 wide. The row grows to 120, then 120
            // + 14 + 120 = 254; a third would need 254 + 14 + 120 = 388, so it starts a second
            // row.
            rowWidth += (if (rowWidth > 0) spacing else 0) + w
            rowHeight = maxOf(rowHeight, h)
        }
        usedWidth = maxOf(usedWidth, rowWidth)
        // The last row adds no spacing below it.
        usedHeight += rowHeight
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Here x already includes the trailing spacing, so x + w > maxRight is the same test
            // as onMeasure's rowWidth + spacing + w > maxWidth when the laid out width equals the
            // measured one.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            // spacing is added after each child so the next one starts spaced; a row break resets
            // x and drops it.
            x += w + spacing
            rowHeight = maxOf(rowHeight, h)
        }
    }

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    companion object {
        private const val SPACING_DP = 5f
    }
}
