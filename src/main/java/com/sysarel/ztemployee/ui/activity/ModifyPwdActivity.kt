/*
 * Changes the user's password. The old password and a new one entered twice are checked on the
 * device, then sent through ProfileViewModel.updatePassword. updatePwdModel's observer ends the
 * loading state and either closes the screen after a success toast or shows the server message.
 * Two checkboxes each toggle whether one new-password field shows its characters in plain form.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_modify_password.*

class ModifyPwdActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ProfileViewModel::class.java)
    }


    override fun getLayoutResId(): Int = R.layout.activity_modify_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener {
            this.finish()
        }

        // Checked shows the plain characters; unchecked masks them again. Each checkbox affects
        // only its own field.
        findViewById<CheckBox>(R.id.cb_pwd).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.edt_new_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.edt_new_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        findViewById<CheckBox>(R.id.cb_pwd_again).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.edt_new_pwd_again).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.edt_new_pwd_again).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }

        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Checks run top to bottom and return at the first failure, so each tap shows at most
            // one toast and sends nothing.
            if (edt_pwd.text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Rejects fewer than 6 characters: "12345" fails, "123456" passes.
            if (edt_new_pwd.text.isNullOrEmpty() || edt_new_pwd.text.length < 6) {
                Toast.makeText(this, "请输入6-18位密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (edt_new_pwd_again.text.isNullOrEmpty() || edt_new_pwd_again.text.length < 6) {
                Toast.makeText(this, "请输入6-18位密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Compared as strings because two Editable objects would not compare their contents.
            if (edt_new_pwd.text.toString() != edt_new_pwd_again.text.toString()) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            // Arguments go in the order new password, then old password.
            viewModel.updatePassword(edt_new_pwd.text.toString(), edt_pwd.text.toString())
        }
        // Observed with this activity as owner, so results arrive only while it is active.
        viewModel.updatePwdModel.observe(this, Observer {
            // Dismissed on both outcomes, ending the loading shown before the request.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // A null server message shows an empty toast.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

    }


}
