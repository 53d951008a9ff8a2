/*
 * Shows the amount and a 180dp square QR image that encodes the "link" extra sent by
 * ReceiveMoneyActivity.
 */
package com.sysarel.ztemployee.ui.activity

import android.os.Bundle

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.dp2px
import com.sysarel.ztemployee.R
import com.uuzuche.lib_zxing.activity.CodeUtils

import kotlinx.android.synthetic.main.activity_receive_money_code.*

class ReceiveMoneyCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        // Shows 0.0元 when no amount extra is present.
        tv_amount.text = "${intent.getDoubleExtra("amount", 0.0)}元"
        val bitmap = CodeUtils.createImage(intent.getStringExtra("link"), dp2px(180f), dp2px(180f), null)
        iv_code.setImageBitmap(bitmap)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_receive_money_code
    }
}
