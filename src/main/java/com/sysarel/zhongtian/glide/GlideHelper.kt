/*
 * Wraps Glide request chains for ImageView loading: each method starts a request bound to the
 * view's context, loads a URL string or resource id, applies at most one shaping step (circle,
 * rounded corners, center crop or center inside), and may set a placeholder before targeting the
 * view. The two cache methods act on the Glide instance that every request here goes through.
 */
package com.sysarel.zhongtian.glide

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.tools.ScreenUtils
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.extension.dp2px

object GlideHelper {
    @JvmStatic
    fun loadAvatar(avatar: String?, view: ImageView, placeholder: Int) {
        GlideApp.with(view.context)
            .load(avatar)
            .placeholder(placeholder)
            .transform(CircleCrop())
            .into(view)
    }

    @JvmStatic
    fun loadAvatar(avatar: Int, view: ImageView, placeholder: Int) {
        GlideApp.with(view.context)
            .load(avatar)
            .placeholder(placeholder)
            .transform(CircleCrop())
            .into(view)
    }

    /**
     * The dp radius is converted to pixels with dp2px before it reaches the transformation, and
     * CornerType.ALL rounds all four corners.
     */
    @JvmStatic
    fun loadRoundImage(imageUrl: String?, dp: Float, view: ImageView, placeholder: Int) {
        GlideApp.with(view.context)
            .load(imageUrl)
            .transform(
                MultiTransformation(
                    RoundedCornersTransformation(
                        view.context.dp2px(dp),
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
            )
            .placeholder(placeholder)
            .into(view)
    }

    @JvmStatic
    fun loadImage(imageUrl: String?, view: ImageView) {
        // The placeholder here is a color resource, so the view shows a flat fill until the image
        // arrives.
        GlideApp.with(view.context)
            .load(imageUrl)
            .transform(CenterCrop())
            .placeholder(R.color.bg_color)
            .into(view)
    }

    @JvmStatic
    fun loadImage2(imageUrl: String?, view: ImageView) {
        // CenterInside scales the image down to fit inside the view without cropping; no
        // placeholder is set, so the view shows its previous content while loading.
        GlideApp.with(view.context)
            .load(imageUrl)
            .transform(CenterInside())
            .into(view)
    }

    @JvmStatic
    fun loadImage3(imageUrl: String?, view: ImageView) {
        // With no transform set, Glide falls back to its default for the view's scaleType.
        GlideApp.with(view.context)
            .load(imageUrl)
            .into(view)
    }

    @JvmStatic
    fun loadImage(image: Int, view: ImageView) {
        GlideApp.with(view.context)
            .load(image)
            .transform(CenterInside())
            .into(view)
    }

    /**
     * The round value is in dp and is converted with ScreenUtils.dip2px;
     * DiskCacheStrategy.RESOURCE caches only the transformed result on disk.
     */
    @JvmStatic
    fun loadImage(image: String?, view: ImageView,round:Int) {
        // Both transforms go in one call: a later transform() replaces an earlier one.
        GlideApp.with(view.context).load(image)
            .apply(
                RequestOptions()
                    .transform(CenterInside(), RoundedCorners(ScreenUtils.dip2px(view.context,round.toFloat())))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            )
            .into(view)
    }


    @JvmStatic
    fun loadCustomRoundImageTop(
        url: String,
        imageView: ImageView,
        radius: Float,
        @DrawableRes placeHolderDrawableRes: Int = 0
    ) {
        // CornerType.TOP rounds only the two top corners, by the dp radius converted to pixels.
        GlideApp.with(imageView.context).load(url)
            .transform(
                MultiTransformation(
                    RoundedCornersTransformation(
                        imageView.context.dp2px(radius),
                        0,
                        RoundedCornersTransformation.CornerType.TOP
                    )
                )
            )
            .placeholder(placeHolderDrawableRes)
            .into(imageView)
    }

    @JvmStatic
    fun clearMemory(context: Context){
        // Glide requires this call on the main thread.
        GlideApp.get(context).clearMemory()
    }

    @JvmStatic
    fun clearDiskCache(context: Context){
        // Glide requires this call off the main thread, since it deletes files synchronously.
        GlideApp.get(context).clearDiskCache()
    }

}
