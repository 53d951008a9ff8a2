package com.sysarel.zhongtian.app

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only digits in, and only while the whole number stays at most max.
 */
class IntegerInputFilter(private val max: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        if (result.isEmpty()) return null
        if (!result.all { it in '0'..'9' }) return ""
        // a value longer than any Int is over max as well
        val value = result.toString().toLongOrNull() ?: return ""
        return if (value > max) "" else null
    }
}
