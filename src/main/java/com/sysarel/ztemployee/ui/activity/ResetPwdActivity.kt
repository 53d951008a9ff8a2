/*
 * Password-reset screen: the user enters a phone number, requests a verification code, then
 * submits the code with a new password typed twice. Both requests go through the activity-scoped
 * LoginViewModel. Each click handler shows a loading indicator before calling the view model. The
 * two LiveData observers registered at the end of onCreate hide that indicator and act on the
 * HttpResult that comes back.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.CountDownTextView
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.viewmodel.LoginViewModel

class ResetPwdActivity : BaseActivity() {
    /**
     * Lazy, so the view model is first fetched when a click handler or onCreate's observers use
     * it. Scoping it to this activity lets pending results survive a configuration change.
     */
    private val loginModel by lazy {
        ViewModelProviders.of(this)
                .get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SimpleToolbar>(R.id.simpleToolbar)
            .setNavigationOnClickListener {
                finish()
            }

        // The countdown is not started here; it starts only in the authCodeModel observer, after
        // the server reports success.
        findViewById<CountDownTextView>(R.id.tv_count_down).setOnClickListener {
            if (findViewById<EditText>(R.id.edt_tel).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_tel_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showLoading()
            loginModel.obtainAuthCode(findViewById<EditText>(R.id.edt_tel).text.toString())
        }

        // Checks run top to bottom and the first failure stops the click, so only one toast shows
        // per tap. An empty confirmation field gets the same message as an empty password.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            if (findViewById<EditText>(R.id.edt_tel).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_tel_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edt_code).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_verify_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edt_pwd).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_password, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.edt_pwd_again).text.isNullOrEmpty()) {
                Toast.makeText(this, R.string.input_password, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Exact string comparison: "abc" and "abc " count as different.
            if (findViewById<EditText>(R.id.edt_pwd).text.toString() != findViewById<EditText>(R.id.edt_pwd_again).text.toString()) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            showLoading()
            // Arguments go as code, password, phone. This order must match forgetPwd's parameters,
            // because all three are plain strings and a swap still compiles.
            loginModel.forgetPwd(
                findViewById<EditText>(R.id.edt_code).text.toString(),
                findViewById<EditText>(R.id.edt_pwd).text.toString(),
                findViewById<EditText>(R.id.edt_tel).text.toString()
            )
        }

        // On failure the server message is shown, or an empty toast if msg is null.
        loginModel.authCodeModel.observe(this, Observer<HttpResult<String>> { httpResult ->
            dismissLoading()
            if (httpResult.status == Constants.RESPONSE_OK) {
                findViewById<CountDownTextView>(R.id.tv_count_down).startCountdown()
            } else {
                Toast.makeText(this, httpResult.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        loginModel.forgetPwdModel.observe(this, Observer<HttpResult<String>> { forgetPwdModel ->
            dismissLoading()
            if (forgetPwdModel.status == Constants.RESPONSE_OK) {
                // On success the screen closes and returns to the previous activity.
                finish()
            } else {
                Toast.makeText(this, forgetPwdModel.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_reset_password
}
