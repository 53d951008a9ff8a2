/*
 * Shows the signed-in user's profile from getUser and lets each field be edited: name and slogan
 * through result-returning screens, gender through a dialog, birthday through a time picker, and
 * avatar through its own screen. Each edit sets updateType, puts the new value in its view, then
 * sends a single key through update to ProfileViewModel.updateProfile. The updateModel observer
 * reads updateType to decide which view's text to copy into the stored user, so updateType must be
 * set before update is called. Leaving after any edit returns RESULT_OK to the caller.
 */
package com.sysarel.ztemployee.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.GenderPickerDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_profile.*
import org.jetbrains.anko.startActivityForResult

class ProfileActivity : BaseActivity() {
    var timePicker: TimePickerView? = null
    private val requestNameCode = 1
    private val requestSloganCode = 2
    private val requestAvatarCode = 3
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ProfileViewModel::class.java)
    }
    // Which field was last changed: 0 avatar, 1 name, 2 sex, 3 birthday, 4 signature
    private var updateType = -1
    /**
     * Holds the code last sent for gender (dialog index + 1, so "1" or "2") so the observer can
     * store it after success.
     */
    private var sex = "2"

    override fun getLayoutResId() = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { onBackPressed() }
        // The confirm button calls returnData, which fires the select listener, then dismisses;
        // the listener sends the birthday as shown in tv_birthday.
        timePicker = PickerHelper.buildTimePicker(this, OnTimeSelectListener { date, _ ->
            updateType = 3
            tv_birthday.text = TimeHelper.formatBirthday(date)
            update(hashMapOf("birthday" to tv_birthday.text.toString()))
        }) { v -> v.findViewById<View>(R.id.tv_confirm).setOnClickListener { timePicker?.returnData();timePicker?.dismiss() } }

        // On a non-OK status only a toast is shown; the views keep the new text but the stored
        // user is left unchanged.
        viewModel.updateModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                val user = getUser(this)
                when (updateType) {
                    1 -> {
                        user?.name = tv_name.text.toString()
                    }
                    2 -> {
                        user?.sex = sex
                    }
                    3 -> {
                        user?.birthday = tv_birthday.text.toString()
                    }
                    4 -> {
                        user?.signature = tv_slogan.text.toString()
                    }
                }
                // The whole user object is re-serialized and saved under "user", the same key
                // getUser reads from.
                putString("user", Gson().toJson(user))
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        val user = getUser(this)
        GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)
        tv_name.text = user?.name
        // Only "1" shows the male label; any other value, including null, shows the female label.
        tv_gender.text = if (user?.sex == "1") "男" else "女"
        // Null or empty is shown as is; longer values are cut to 10 characters, e.g. "1990-05-01
        // 00:00:00" becomes "1990-05-01".
        tv_birthday.text = if (user?.birthday.isNullOrEmpty()) user?.birthday else if (user?.birthday?.length!! > 10) user?.birthday?.subSequence(0, 10) else user?.birthday
        tv_slogan.text = user?.signature
    }

    fun onProfileViewClick(view: View) {
        when (view.id) {
            R.id.iv_avatar -> startActivityForResult<ModifyAvatarActivity>(requestAvatarCode, "data" to "")
            R.id.tv_name -> startActivityForResult<ModifyActivity>(requestNameCode, "data" to tv_name.text.toString())
            // Index 0 shows "男" and sends "1"; index 1 shows "女" and sends "2".
            R.id.tv_gender -> GenderPickerDialog().apply { setCallback { index -> this@ProfileActivity.tv_gender.text = if (index == 0) "男" else "女";updateType = 2;sex=(index + 1).toString();update(hashMapOf("sex" to (index + 1).toString())) } }.showDialog(supportFragmentManager)
            R.id.tv_birthday -> timePicker?.show()
            R.id.tv_slogan -> startActivityForResult<ModifySloganActivity>(requestSloganCode, "data" to tv_slogan.text.toString(), "isSlogan" to true)
        }
    }

    private fun update(params: HashMap<String, String>) {
        showLoading()
        viewModel.updateProfile(params)
    }

    override fun onBackPressed() {
        // Any value above -1 means an edit was attempted here, even one that failed, so the caller
        // is told to refresh.
        if (updateType > -1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else
            super.onBackPressed()
    }

    /**
     * Each branch acts only on RESULT_OK; the avatar branch just reloads the picture from the
     * stored user and sends no update.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestAvatarCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateType = 0
                val user = getUser(this)
                GlideHelper.loadAvatar(user?.avatarImg, iv_avatar, R.mipmap.default_avatar)
            }
        } else if (requestCode == requestNameCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateType = 1
                // A missing "data" extra leaves the view empty, so an empty name is sent.
                tv_name.text = data?.getStringExtra("data")
                update(hashMapOf("name" to tv_name.text.toString()))
            }
        } else if (requestCode == requestSloganCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateType = 4
                tv_slogan.text = data?.getStringExtra("data")
                update(hashMapOf("signature" to tv_slogan.text.toString()))
            }
        }
    }

}
