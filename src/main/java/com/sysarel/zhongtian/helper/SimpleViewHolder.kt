package com.sysarel.zhongtian.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.chad.library.adapter.base.BaseViewHolder
import com.sysarel.zhongtian.glide.GlideHelper

/**
 * Row holder of the app's adapters: BaseViewHolder plus image loading through GlideHelper and
 * compound drawables. Each helper returns the holder so calls can be chained.
 */
class SimpleViewHolder(view: View) : BaseViewHolder(view) {

    fun loadAvatar(@IdRes viewId: Int, url: String?, @DrawableRes placeholder: Int): SimpleViewHolder {
        GlideHelper.loadAvatar(url, getView<ImageView>(viewId), placeholder)
        return this
    }

    fun loadRoundImage(@IdRes viewId: Int, url: String?, radiusDp: Float, @DrawableRes placeholder: Int): SimpleViewHolder {
        GlideHelper.loadRoundImage(url, radiusDp, getView<ImageView>(viewId), placeholder)
        return this
    }

    fun loadImage(@IdRes viewId: Int, url: String?): SimpleViewHolder {
        GlideHelper.loadImage(url, getView<ImageView>(viewId))
        return this
    }

    fun loadImage(@IdRes viewId: Int, @DrawableRes resId: Int): SimpleViewHolder {
        GlideHelper.loadImage(resId, getView<ImageView>(viewId))
        return this
    }

    /**
     * Drawables are resource ids around the text (0 for none), at their own size.
     */
    fun setTextViewDrawable(
        @IdRes viewId: Int,
        @DrawableRes left: Int, @DrawableRes top: Int, @DrawableRes right: Int, @DrawableRes bottom: Int
    ): SimpleViewHolder {
        getView<TextView>(viewId).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        return this
    }

    fun setTextWithDrawable(
        @IdRes viewId: Int, text: String,
        @DrawableRes left: Int, @DrawableRes top: Int, @DrawableRes right: Int, @DrawableRes bottom: Int
    ): SimpleViewHolder {
        getView<TextView>(viewId).text = text
        return setTextViewDrawable(viewId, left, top, right, bottom)
    }
}
