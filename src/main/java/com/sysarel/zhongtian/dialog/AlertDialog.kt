/*
 * Shows a two-button prompt whose texts travel in the arguments Bundle, filled by newInstance and
 * read back in onActivityCreated. Back presses and outside taps do not close it; each button
 * reports its position to the callback and then dismisses.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * @ description: 中间选择弹窗
 */
class AlertDialog : BaseDialog() {
    /**
     * Receives 0 for the cancel button and 1 for the ok button; with no callback set, the buttons
     * only close the dialog.
     */
    private var callback: ((position: Int) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.dialog_alert

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            //设置参数
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Returning true for the back key consumes it, so together with setCancelable(false)
            // only the two buttons close the dialog.
            setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle?.text = arguments?.getCharSequence("title")

        // A missing flag counts as false; the title is only ever made visible here, never hidden,
        // so otherwise the layout's own visibility stands.
        val title = arguments?.getBoolean("isTitleVisible") ?: false
        if (title){
            tvTitle?.visibility = View.VISIBLE
        }

        val tvContent = findViewById<TextView>(R.id.tv_content)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvOk = findViewById<TextView>(R.id.tv_ok)

        tvContent?.text = arguments?.getCharSequence("content")
        tvCancel?.text = arguments?.getCharSequence("cancel")
        tvOk?.text = arguments?.getCharSequence("ok")
        // Lets content longer than the view be scrolled inside it.
        tvContent?.movementMethod = ScrollingMovementMethod.getInstance()

        tvCancel?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }

        tvOk?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
    }

    fun setCallback(callback: (position: Int) -> Unit) {
        this.callback = callback
    }

    companion object {
        /**
         * isTitleVisible defaults to false, so the title stays as the layout sets it unless the
         * caller asks for it.
         */
        fun newInstance(title:CharSequence, content:CharSequence, cancel: CharSequence,
                        ok: CharSequence,isTitleVisible:Boolean = false): AlertDialog {
            return AlertDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence("title", title)
                    putCharSequence("content", content)
                    putCharSequence("cancel", cancel)
                    putCharSequence("ok", ok)
                    putBoolean("isTitleVisible", isTitleVisible)
                }
            }
        }
    }
}
