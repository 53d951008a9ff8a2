/*
 * Shows a result screen after a submit, payment or visitor action, and decides where back
 * navigation leads. The Int extra "type" picks the title, message and button text in onCreate and
 * the destination in onBackPressed. The Boolean extra "isTask" overrides that destination with
 * TaskInvokeActivity. The back button, the toolbar arrow and system back all go through
 * onBackPressed, but only the button sets isClick, which matters just for type 9. reopen forwards
 * the "property" extra this screen received to whichever screen it starts.
 */
package com.sysarel.ztemployee.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.patrol.PatrolTaskActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.repair.RepairTypeActivity

import kotlinx.android.synthetic.main.activity_option_suc.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import java.util.Date

class OptionSucActivity : BaseActivity() {

    /**
     * Set only by tv_back, so onBackPressed can tell the button apart from the toolbar arrow or
     * system back; only type 9 reads it.
     */
    private var isClick = false

    private val type by lazy {
        // A missing extra gives 0, which matches no branch below: the screen keeps its layout
        // defaults and back falls to the default handling.
        intent.getIntExtra("type", 0)
    }

    private val isTask by lazy {
        intent.getBooleanExtra("isTask", false)
    }

    override fun getLayoutResId(): Int = R.layout.activity_option_suc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        tv_back.setOnClickListener {
            isClick = true
            onBackPressed()
        }

        // Type 9 shares the look of type 2 but navigates differently on back; type 8 has no case
        // in onBackPressed and simply closes.
        when (type) {
            1 -> {// 室内报修
                simpleToolbar.setText(R.string.indoor_repair)
                tv_content.setText(R.string.submit_suc)
                tv_back.setText(R.string.back_to_repair)
            }
            9,
            2 -> {// 公区报修
                simpleToolbar.setText(R.string.public_repair)
                tv_content.setText(R.string.submit_suc)
                tv_back.setText(R.string.back_to_repair)
            }
            3 -> {// 设备报修
                simpleToolbar.setText(R.string.device_repair)
                tv_content.setText(R.string.submit_suc)
                tv_back.setText(if (isTask) "返回巡逻" else "返回报修")
            }
            4 -> {// 收款成功
                simpleToolbar.setText(R.string.receive_money_suc)
                val amount = intent.getStringExtra("amount") ?: ""
                val text = getString(
                    R.string.receive_money_suc_detail,
                    amount + "元"
                )
                val spannableString = SpannableString(text)
                // highlight the amount that follows "款"
                val start = text.indexOf("款", 0) + 2
                val end = start + amount.length + 1
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF3535")),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(18, true),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tv_content.text = spannableString
                tv_back.setText(R.string.back)
                tv_content.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gathering, 0, 0)
            }
            5 -> {// 收款失败
                simpleToolbar.setText(R.string.receive_money_error)
                tv_content.setText(R.string.receive_money_error_detail)
                tv_back.setText(R.string.repay)
                tv_back.setTextColor(ContextCompat.getColor(this, R.color.colorTheme))
                tv_back.setBackgroundResource(R.drawable.shape_repay_button_bg)
                tv_content.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gathering, 0, 0)
            }
            6 -> {// 访客放行
                simpleToolbar.setText(R.string.visitor_pass)
                tv_content.setText(R.string.open_door_suc)
                tv_back.setText(R.string.back)
            }
            7 -> {// 巡逻
                simpleToolbar.setText(R.string.patrol)
                tv_content.text = "提交成功"
                tv_back.text = "返回综合巡逻"
                // With the button hidden, type 7 can only leave through the toolbar arrow or
                // system back, and both reopen PatrolTaskActivity.
                tv_back.visibility = View.GONE
            }
            8 -> {
                simpleToolbar.setText(R.string.visitor_pass)
                tv_content.text = "邀请码已失效，返回重新验证"
                tv_back.setText(R.string.back)
            }
        }
    }

    override fun onBackPressed() {
        // Checked before type, so any type with isTask set goes back to TaskInvokeActivity.
        if (isTask) {
            reopen<TaskInvokeActivity>()
            finish()
            return
        }
        when (type) {
            1,
            2, 3 -> {
                reopen<RepairTypeActivity>()
                finish()
            }
            4,
            5 -> {
                startActivity<ReceiveMoneyActivity>("type" to type)
                finish()
            }
            6 -> {
                finish()
            }
            7 -> {
                // The "time" extra is today's date as formatted by TimeHelper.formatBirthday,
                // built fresh on each back press.
                reopen<PatrolTaskActivity>("time" to TimeHelper.formatBirthday(Date()))
                finish()
            }
            9 -> {
                // The button starts a new RepairTypeActivity without clear-top flags, passing
                // "patrol" and the same project; the arrow or system back instead returns to the
                // patrol task list.
                if (isClick) {
                    startActivity<RepairTypeActivity>(
                        "data" to "patrol",
                        "property" to intent.getParcelableExtra<Parcelable>("property")
                    )
                } else {
                    reopen<PatrolTaskActivity>("time" to TimeHelper.formatBirthday(Date()))
                }
                finish()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Back to a screen of the flow: the one still on the back stack comes forward with its own extras
     * (clear top); a new one gets the project this screen was given.
     */
    private inline fun <reified T : Any> reopen(vararg params: Pair<String, Any?>) {
        // Caller pairs follow "property" in the intent, so a pair with the same key replaces it.
        startActivity(intentFor<T>("property" to intent.getParcelableExtra<Parcelable>("property"), *params)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

}
