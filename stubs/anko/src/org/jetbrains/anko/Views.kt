// Stand-in for Anko's view colour properties and functions (not served here).
package org.jetbrains.anko

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

private const val NO_GETTER = "Property does not have a getter"

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException(NO_GETTER)
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException(NO_GETTER)
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

// The function forms get their own JVM names, as the property setters above already use these.
@JvmName("setTextColorResourceFun")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

@JvmName("setBackgroundColorResourceFun")
fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))
