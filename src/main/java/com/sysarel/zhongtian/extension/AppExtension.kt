/*
 * Adds Context helpers for converting dp to pixels and reading the app's version name, a numeric
 * version comparer, and thin wrappers over the default SharedPreferences. Every preference helper
 * opens the same default preferences file, so keys written by one can be read, removed or cleared
 * by the others, and all writes go through apply.
 */
package com.sysarel.zhongtian.extension

import android.content.Context
import android.preference.PreferenceManager

fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density 1.5
    // gives 4.5 + 0.5 = 5.0, so 5px instead of 4.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 获取Apk之VERSION_NAME
 */
fun Context.version(): String {
    val packageManager = packageManager
    return packageManager.getPackageInfo(packageName, 0).versionName
}

/**
 * Compares two version names part by part as numbers, so 1.10 is newer than 1.9; a missing part
 * counts as 0.
 */
fun compareVersion(a: String, b: String): Int {
    val x = a.split(".")
    val y = b.split(".")
    for (i in 0 until maxOf(x.size, y.size)) {
        // A part that is not a plain integer also counts as 0, so "1.2-beta" compares as 1.0; only
        // the sign of the result matters.
        val diff = (x.getOrNull(i)?.toIntOrNull() ?: 0).compareTo(y.getOrNull(i)?.toIntOrNull() ?: 0)
        if (diff != 0) return diff
    }
    return 0
}

/*SharedPreferences*/

fun Context.putString(key: String, value: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    // apply updates the in-memory values at once and writes to disk in the background, so the call
    // does not block.
    prefs.edit().putString(key, value).apply()
}

fun Context.getString(key: String, def: String): String {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    // The elvis fallback turns a null from the platform call into a non-null String.
    return prefs.getString(key, def) ?: def
}

fun Context.putBoolean(key: String, value: Boolean) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.edit().putBoolean(key, value).apply()
}

fun Context.getBoolean(key: String, def: Boolean): Boolean {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.getBoolean(key, def)
}


fun Context.putLong(key: String, value: Long) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.edit().putLong(key, value).apply()
}

fun Context.getLong(key: String, def: Long): Long {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.getLong(key, def)
}

fun Context.putStringSet(key: String, value: Set<String>) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.edit().putStringSet(key, value).apply()
}

fun Context.getStringSet(key: String, def: Set<String>): Set<String> {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    return prefs.getStringSet(key, def) ?: def
}

fun Context.remove(key: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    prefs.edit().remove(key).apply()
}

fun Context.clear() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    // Removes every key in the default preferences file, including ones set by other helpers here.
    prefs.edit().clear().apply()
}
