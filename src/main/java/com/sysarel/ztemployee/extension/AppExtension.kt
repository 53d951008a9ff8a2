package com.sysarel.ztemployee.extension

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.db.DBHelper
import com.sysarel.ztemployee.entity.UserEntity

/*User*/

/**
 * The user stored under "user" at login, or null when none is stored.
 */
fun getUser(context: Context): UserEntity? {
    val json = context.getString(Constants.USER, "")
    if (json.isEmpty()) return null
    return try {
        Gson().fromJson(json, UserEntity::class.java)
    } catch (e: JsonParseException) {
        null
    }
}

/**
 * True while nobody is logged in (no token or no user stored).
 */
fun Context.isGuest(): Boolean = getString(Constants.TOKEN, "").isEmpty() || getUser(this) == null

/*Database*/

val Context.database: DBHelper
    @JvmName("databaseOf") get() = DBHelper.getInstance(applicationContext)

fun Context.getDatabase(): DBHelper = database

@JvmName("getDatabaseOf")
fun getDatabase(context: Context): DBHelper = context.database

/*File*/

/**
 * File path of a picked file: the path of a file:// uri, or the _data column of a content:// uri;
 * null when the provider gives none.
 */
fun getUrlPath(context: Context, uri: Uri): String? {
    if ("file".equals(uri.scheme, true)) return uri.path
    return try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
