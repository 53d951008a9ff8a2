/*
 * Shows a sheet at the bottom of the screen with two choices, reporting the choice through a
 * callback. onCreateDialog anchors the window to the bottom and applies the BottomSheetStyle
 * animations. onActivityCreated wires the close view, which only dismisses, and the two option
 * views, which send a code to the callback and then dismiss. Register the callback with
 * setCallback before the user taps; without one, a tap only dismisses. The "title" argument is
 * stored but never read in this class.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class PayDialog : BaseDialog() {

    companion object {
        fun newInstance(title:String = ""): PayDialog {
            val args = Bundle()
            val fragment = PayDialog()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_pay
    private var callback: ((Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window's layout params are edited and then assigned back, because the window applies
        // changed attributes only when they are set again.
        dialog.window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            windowAnimations = R.style.BottomSheetStyle
        }.run {
            dialog.window!!.attributes = this
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The nullable findViewById lets a layout without this view skip the listener instead of
        // crashing.
        findViewById<View?>(R.id.iv_close)?.apply {
            this.setOnClickListener { dismissDialog() }
        }

        findViewById<View?>(R.id.tv_wx)?.apply {
            this.setOnClickListener {
                // tv_wx reports 0 and tv_zfb reports 1, and the callback runs before
                // dismissDialog.
                callback?.invoke(0)
                dismissDialog()
            }
        }

        findViewById<View?>(R.id.tv_zfb)?.apply {
            this.setOnClickListener {
                callback?.invoke(1)
                dismissDialog()
            }
        }
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }
}
