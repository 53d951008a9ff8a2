/*
 * Glide BitmapTransformation that redraws the source into a pooled ARGB_8888 bitmap of the same
 * size. It paints only inside a rectangle inset by margin, with rounded corners, so everything
 * outside that shape stays transparent. CornerType picks whether all four corners are rounded or
 * only the top two. equals, hashCode and updateDiskCacheKey all include radius, margin and
 * cornerType, so each combination is cached separately.
 */
package com.sysarel.zhongtian.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the corners of the image (radius in px), inset by margin px; the size stays the
 * image's own.
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val margin: Int,
    private val cornerType: CornerType
) : BitmapTransformation() {

    enum class CornerType {
        ALL, TOP
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // outWidth and outHeight are ignored; the result keeps the source's size.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Alpha is needed so the cut-off corners and margin come out transparent.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shader has no matrix, so each source pixel is painted at its own coordinates.
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val canvas = Canvas(bitmap)
        val r = radius.toFloat()
        val left = margin.toFloat()
        val top = margin.toFloat()
        // For example, width 200 with margin 10 gives a drawn area from x 10 to 190.
        val right = (width - margin).toFloat()
        val bottom = (height - margin).toFloat()
        when (cornerType) {
            CornerType.ALL -> canvas.drawRoundRect(RectF(left, top, right, bottom), r, r, paint)
            // For example, with r 16, top 0 and bottom 100, the rounded rectangle spans 0–32 and
            // the plain rectangle spans 16–100, squaring off the lower corners. An image no taller
            // than top + r gets only the rounded part.
            CornerType.TOP -> {
                // rounded band along the top, square below it
                canvas.drawRoundRect(RectF(left, top, right, minOf(top + 2 * r, bottom)), r, r, paint)
                if (top + r < bottom) canvas.drawRect(RectF(left, top + r, right, bottom), paint)
            }
        }
        // Detaches the canvas from the returned bitmap.
        canvas.setBitmap(null)
        return bitmap
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.radius == radius &&
                other.margin == margin && other.cornerType == cornerType

    /**
     * Built from ID plus the same three fields that equals compares.
     */
    override fun hashCode(): Int = ID.hashCode() + radius * 10000 + margin * 100 + cornerType.ordinal * 10

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(CHARSET))
        // Twelve bytes: radius, margin and the corner type's ordinal as three ints.
        messageDigest.update(ByteBuffer.allocate(12).putInt(radius).putInt(margin).putInt(cornerType.ordinal).array())
    }

    override fun toString(): String = "RoundedCornersTransformation(radius=$radius, margin=$margin, cornerType=$cornerType)"

    companion object {
        /**
         * Fed to both hashCode and the disk cache key.
         */
        private const val ID = "com.sysarel.zhongtian.glide.RoundedCornersTransformation.1"
    }
}
