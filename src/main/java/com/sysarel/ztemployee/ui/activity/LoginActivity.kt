/*
 * Login screen: shows a greeting, checks the form, then asks LoginViewModel to log in and handles
 * the reply through an observer registered in onCreate. When login succeeds, it sets the push
 * alias, stores the token and the user as JSON, then moves on to MainActivity. When login fails,
 * it shows the server message.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.viewmodel.LoginViewModel

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

/**
 * 登录页
 */
class LoginActivity : BaseActivity() {

    private val loginModel by lazy { ViewModelProviders.of(this).get(LoginViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored user's name replaces the generic welcome text, so returning users are greeted
        // by name.
        val name = getUser(this)?.name
        if (name.isNullOrEmpty()) {
            tv_welcome.text =
                "${TimeHelper.goodTimeByCurrentTime()}好！\n${getString(R.string.welcome_app)}"
        } else {
            tv_welcome.text = "${TimeHelper.goodTimeByCurrentTime()}好！\n$name"
        }
        // Called for each login reply; it hides the loading view shown in onLoginViewClick before
        // handling the reply.
        loginModel.loginModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                val user = it.data?.user
                // The alias is "user_" plus the user id, e.g. id 42 gives "user_42"; a missing
                // user gives just "user_".
                JPushHelper.setAlias(this, "user_${user?.id ?: ""}")
                putString("token", it.str ?: "")
                // The token from it.str is saved on its own and also copied into the user,
                // together with effectiveTime and property, so the saved "user" JSON includes
                // them.
                user?.token = it.str ?: ""
                user?.effectiveTime = it.data?.effectiveTime
                user?.property = it.data?.property
                val userJson = Gson().toJson(user)
                putString("user", userJson)
                startActivity<MainActivity>()
                // Finishing keeps back from returning to the login screen.
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun onLoginViewClick(view: View) {
        when (view.id) {
            R.id.tv_lost_pwd -> {
                startActivity<ResetPwdActivity>()
            }
            R.id.tv_login -> {
                // The checks run in order (agreement, account, password); the first failure shows
                // a toast and stops before loading is shown.
                if (!cb_agree.isChecked) {
                    Toast.makeText(
                        this, "请仔细阅读并同意用户协议和隐私政策"
                        , Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (edt_account.text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入员工账号", Toast.LENGTH_SHORT).show()
                    return
                }
                if (edt_password.text.isNullOrEmpty()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                    return
                }
                showLoading()
                loginModel.login(edt_account.text.toString(), edt_password.text.toString())
            }
            R.id.tv_rule -> {
                // Both document links open WebViewActivity with a title and the key of the text to
                // show.
                startActivity<WebViewActivity>(
                    "title" to "用户协议",
                    "key" to "userServicesAgreement"
                )
            }
            R.id.tv_private -> {
                startActivity<WebViewActivity>(
                    "title" to "隐私政策",
                    "key" to "privacyPolicy"
                )
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_login

}
