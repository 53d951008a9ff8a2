/*
 * Asks for an amount in a single field and passes the typed text to a callback when the confirm
 * view is tapped.
 */
package com.sysarel.zhongtian.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.IntegerInputFilter
import com.sysarel.zhongtian.base.BaseDialog

/**
 * @ description: 赠送积分弹窗
 */
class GiveScoreDialog : BaseDialog() {
    private var callback: ((score:String) -> Unit)? = null
    override fun getLayoutResId() = R.layout.dialog_give_score

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismissDialog()
        }
        val etNumber = findViewById<EditText>(R.id.et_number)
        // Assigning the array replaces any filters the field already had with this single one.
        etNumber?.filters = arrayOf<InputFilter>(IntegerInputFilter(999_999_999))
        findViewById<View>(R.id.tv_define)?.setOnClickListener {
            val number = etNumber?.text.toString()
            // Empty input shows a toast and leaves the dialog open without calling the callback.
            if (number.isEmpty()){
                Toast.makeText(requireActivity(),"请输入赠送数量",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The dialog is closed before the callback runs; dismissAllowingStateLoss does not
            // throw if the state has already been saved.
            dismissAllowingStateLoss()//提前关闭
            // The value is passed as the raw string, so callers parse it themselves.
            callback?.invoke(number)
        }
    }

    fun setCallback(callback: (score:String) -> Unit){
        this.callback = callback
    }

    companion object {
        fun newInstance(): GiveScoreDialog {
            val dialog = GiveScoreDialog()
            dialog.arguments = Bundle()
            return dialog
        }
    }
}
