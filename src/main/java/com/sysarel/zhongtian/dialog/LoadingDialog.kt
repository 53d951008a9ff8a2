/*
 * Shows a loading message with an animated indicator that the user cannot close. newInstance
 * stores the text in the arguments under "msg". onActivityCreated reads it back into the text view
 * and starts the indicator, and onDismiss hides the indicator again. setMessage only takes effect
 * after onActivityCreated has found the view; before that, tvMsg is null and the call does
 * nothing.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog
import com.wang.avi.AVLoadingIndicatorView

class LoadingDialog : BaseDialog() {

    companion object {
        /**
         * The text travels in the fragment arguments, so it is restored if the system recreates
         * the fragment.
         */
        fun newInstance(msg: CharSequence): LoadingDialog {
            val args = Bundle()
            val fragment = LoadingDialog()
            args.putCharSequence("msg", msg)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_loading
    private var tvMsg: TextView? = null
    private var avi: AVLoadingIndicatorView? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvMsg = findViewById(R.id.tv_msg)
        tvMsg?.run {
            // The loading string resource is used only when there are no arguments or no "msg"
            // entry, as with an instance built without newInstance.
            this.text = arguments?.getCharSequence("msg") ?: getString(R.string.loading)
        }
        avi = findViewById(R.id.avi)
        avi?.show()
    }

    fun setMessage(message: String) {
        tvMsg?.text = message
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes the event, so the back button cannot close the
        // dialog; other keys return false and get default handling.
        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
            i == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops the indicator animation before the base dismiss logic runs.
        avi?.hide()
        super.onDismiss(dialog)
    }

}
