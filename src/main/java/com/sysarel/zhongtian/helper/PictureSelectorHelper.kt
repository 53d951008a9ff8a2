/*
 * Launches the PictureSelector gallery or camera for images and turns the returned selection into
 * file paths. The three launchers start an activity for result under CHOOSE_REQUEST or
 * REQUEST_CAMERA with compression on. The host activity must route its onActivityResult arguments
 * to onPickResult, which accepts only those two codes.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.sysarel.zhongtian.glide.GlideEngine
import kotlin.jvm.JvmStatic

object PictureSelectorHelper {

    /**
     * Picks one image from the gallery, with no camera tile shown.
     */
    @JvmStatic
    fun pickSingleImage(activity: Activity) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isWeChatStyle(true)
            .isCamera(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * max caps how many images can be selected at once.
     */
    @JvmStatic
    fun pickMultipleImage(activity: Activity, max: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .isWeChatStyle(true)
            .maxSelectNum(max)
            .isCamera(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * The camera result comes back under REQUEST_CAMERA, which onPickResult also accepts.
     */
    @JvmStatic
    fun takePicture(activity: Activity) {
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())
            .compress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.REQUEST_CAMERA)
    }

    @JvmStatic
    fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (List<String>) -> Unit) {
        // Cancelled results and other request codes return without calling callback.
        if (resultCode != RESULT_OK || (requestCode != PictureConfig.CHOOSE_REQUEST && requestCode != PictureConfig.REQUEST_CAMERA)) {
            return
        }
        val selectList = PictureSelector.obtainMultipleResult(data)
        // Only compressed images are passed on
        val result = selectList.filter { it.isCompressed }.map { it.compressPath }
        // callback runs only with a non-empty list. For example, three picked images with one
        // uncompressed yield two paths, and none compressed yields no call at all.
        if (result.isEmpty()) return
        callback(result)
    }
}
