/*
 * Shows the stored user's avatar and lets the user replace it by taking or picking a picture. A
 * chosen image goes through two server calls in order: upload answers on uploadModel, whose
 * observer stores the returned address in tempAvatar and calls updateProfile. updateModel's
 * observer then saves the user with that avatar and reloads the image. The loading shown in
 * onActivityResult is dismissed when the upload fails or the profile update answers. tempAvatar
 * decides whether leaving the screen reports RESULT_OK.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.ImagePickerDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PictureSelectorHelper
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_modify_avatar.*
import java.util.HashMap

class ModifyAvatarActivity : BaseActivity() {

    private val viewModel: ProfileViewModel by lazy {
        ViewModelProviders.of(this).get(ProfileViewModel::class.java)
    }
    /**
     * Set from the upload response. When non-empty on back, the caller gets RESULT_OK. When the
     * profile update fails, it goes back to the avatar an earlier update here saved, or is cleared.
     */
    private var tempAvatar = ""

    override fun getLayoutResId(): Int = R.layout.activity_modify_avatar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        iv_more.setOnClickListener {
            showImagePicker()
        }

        // The user is read once; the update observer changes this same object, so a later failure
        // can compare it with avatarImg, the value from screen start.
        val user = getUser(this)
        val avatarImg = user?.avatarImg
        if (!avatarImg.isNullOrEmpty()) {
            GlideHelper.loadAvatar(avatarImg, iv_avatar, R.mipmap.default_avatar)
        }
        iv_avatar.setOnClickListener {
            showImagePicker()
        }
        viewModel.updateModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Saves the whole user as JSON under "user", so later reads of the user see the
                // new avatar.
                user?.avatarImg = tempAvatar
                putString(
                    "user",
                    Gson().toJson(user)
                )
                GlideHelper.loadAvatar(tempAvatar, iv_avatar, R.mipmap.default_avatar)
            } else {
                Toast.makeText(
                    this,
                    it.msg ?: "",
                    Toast.LENGTH_SHORT
                )
                    .show()
                // Example: if no update succeeded yet, user.avatarImg still equals the start
                // value, so tempAvatar becomes empty and back leaves without RESULT_OK.
                tempAvatar = if (user?.avatarImg == avatarImg) "" else user?.avatarImg ?: ""
            }
        })

        viewModel.uploadModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // Capacity 1 because only the avatarImg key is sent.
                val map = HashMap<String, String>(1)
                // tempAvatar is set before the profile update answers; a null data gives an empty
                // value.
                tempAvatar = it.data ?: ""
                map["avatarImg"] = tempAvatar
                viewModel.updateProfile(map)
            } else {
                // On upload failure tempAvatar keeps whatever an earlier round left in it.
                dismissLoading()
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showImagePicker() {
        ImagePickerDialog.newInstance().apply {
            setCallback {
                // 0 calls takePicture and 1 calls pickSingleImage; any other value does nothing.
                when (it) {
                    0 -> {
                        PictureSelectorHelper.takePicture(this@ModifyAvatarActivity)
                    }
                    1 -> {
                        PictureSelectorHelper.pickSingleImage(this@ModifyAvatarActivity)
                    }
                }
            }
        }.showDialog(supportFragmentManager)
    }

    /**
     * The toolbar back button also comes here, so both ways out report RESULT_OK once tempAvatar
     * is non-empty.
     */
    override fun onBackPressed() {
        if (tempAvatar.isEmpty()) {
            super.onBackPressed()
        } else {
            this.setResult(Activity.RESULT_OK)
            this.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first delivered item is uploaded; loading stays shown until an observer above
        // dismisses it.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data) {
            showLoading()
            viewModel.upload("file", it.first(), "1")
        }
    }
}
