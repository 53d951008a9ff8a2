/*
 * Builds OkHttp request bodies: multipart forms that carry string fields plus one image file,
 * video file or in-memory bitmap, and a JSON body from a key-value map. Every multipart variant
 * first adds each params entry as a text part and then appends the binary part, so the fields come
 * before the file in the encoded body.
 */
package com.sysarel.zhongtian.net

import android.graphics.Bitmap
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

object RequestBodyFactory {

    /**
     * Delegates with null params. If either argument is null or empty, no part is added, and
     * OkHttp's build() throws for an empty multipart body.
     */
    @JvmStatic
    fun createUploadBody(fileKey: String?, imagePath: String?): RequestBody {
        return createUploadBody(null, fileKey, imagePath)
    }

    @JvmStatic
    fun createUploadBody(
        params: HashMap<String, String>?,
        fileKey: String?,
        imagePath: String?
    ): RequestBody {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params?.let {
            for (key in it.keys) {
                builder.addFormDataPart(key, it[key]!!)
            }
        }

        // The file part is added only when both the path and the key are non-empty. The file is
        // read when OkHttp writes the body, not here.
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(fileKey)) {
            val file = File(imagePath!!)
            builder.addFormDataPart(
                fileKey!!,
                file.name,
                RequestBody.create(MediaType.parse("image/jpeg"), file)
            )
        }

        return builder.build()
    }

    @JvmStatic
    fun createUploadBody2(
        params: HashMap<String, String>?,
        fileKey: String?,
        videoPath: String?
    ): RequestBody {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params?.let {
            for (key in it.keys) {
                builder.addFormDataPart(key, it[key]!!)
            }
        }

        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(fileKey)) {
            val file = File(videoPath!!)
            builder.addFormDataPart(
                fileKey!!,
                file.name,
                RequestBody.create(MediaType.parse("video/mp4"), file)
            )
        }

        return builder.build()
    }

    @JvmStatic
    fun createRawBody(params: Map<String, Any>): RequestBody {
        var jsonObject = JSONObject()
        for (key in params.keys) {
            jsonObject.put(key, params[key])
        }
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
    }

    @JvmStatic
    fun createUploadBody(
        params: HashMap<String, String>?,
        fileKey: String,
        bitmap: Bitmap
    ): RequestBody {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params?.let {
            for (key in it.keys) {
                builder.addFormDataPart(key, it[key]!!)
            }
        }

        //将bitmap压缩到byte数组中
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument 100 has no effect. The whole encoded image is
        // held in memory before it is wrapped under the fixed name sign.png.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)

        //byte数组转为RequestBody
        builder.addFormDataPart(
            fileKey, "sign.png",
            RequestBody.create(MediaType.parse("image/*"), baos.toByteArray())
        )

        return builder.build()
    }

}
