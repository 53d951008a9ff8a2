/*
 * Bottom-anchored picker with two choices plus cancel; the chosen position goes to the callback
 * before the dialog closes.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * @ description: 性别选择弹窗
 */
class GenderPickerDialog : BaseDialog() {
    /**
     * Receives 0 for tv_boy and 1 for tv_girl; cancel closes the dialog without calling it.
     */
    private var callback: ((position: Int) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.dialog_gender_picker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Anchors the window to the bottom edge and uses BottomSheetStyle for its animations;
            // writing the attributes back makes the window apply them.
            window!!.attributes.let {//设置弹出的位置
                it.gravity = Gravity.BOTTOM
                it.windowAnimations = R.style.BottomSheetStyle
                window!!.attributes = it
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<TextView>(R.id.tv_boy)?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }

        findViewById<TextView>(R.id.tv_girl)?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }

        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissDialog()
        }
    }

    fun setCallback(callback: (position: Int) -> Unit) {
        this.callback = callback
    }

    companion object {
        fun newInstance(): GenderPickerDialog {
            return GenderPickerDialog()
        }
    }
}
