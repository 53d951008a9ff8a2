package com.sysarel.zhongtian.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point GlideHelper loads through; plain Glide (no generated API is needed, as
 * placeholder/transform live on RequestBuilder).
 */
object GlideApp {

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun get(context: Context): Glide = Glide.get(context)
}
