/*
 * Shows a two-button prompt whose title, body and button labels come from the arguments set in
 * newInstance. onActivityCreated copies each argument into its TextView and makes links in the
 * body clickable. The cancel button sends code 0 to the callback and ok sends 1, and each then
 * dismisses the dialog. onCreateDialog disables outside-touch and cancel and consumes the back
 * key, so the user can leave only through the two buttons. setCallback must be called before a
 * press, otherwise the choice is not reported.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class PolicyDialog : BaseDialog() {

    companion object {
        fun newInstance(
            title: CharSequence,
            content: CharSequence,
            cancel: CharSequence,
            ok: CharSequence
        ): PolicyDialog {
            val args = Bundle()
            val fragment = PolicyDialog()
            args.putCharSequence("title", title)
            args.putCharSequence("content", content)
            args.putCharSequence("cancel", cancel)
            args.putCharSequence("ok", ok)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_policy

    private var callback: ((Int) -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing view or missing argument is tolerated: the view is skipped, or its text
        // becomes null.
        findViewById<TextView?>(R.id.tv_title)?.apply {
            this.text = arguments?.getCharSequence("title")
        }
        val content: TextView? = findViewById(R.id.tv_content)
        content?.run {
            text = arguments?.getCharSequence("content")
        }
        // LinkMovementMethod makes clickable spans in the content respond to taps; plain string
        // content has no spans, so nothing becomes clickable.
        content?.movementMethod = LinkMovementMethod.getInstance()

        val cancel: TextView? = findViewById(R.id.tv_cancel)
        val ok: TextView? = findViewById(R.id.tv_ok)
        cancel?.run {
            text = arguments?.getCharSequence("cancel")
        }
        ok?.run {
            text = arguments?.getCharSequence("ok")
        }
        // Each listener invokes the callback first and only then dismisses, so the caller sees the
        // choice before the dialog goes away.
        cancel?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }
        ok?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Consuming KEYCODE_BACK keeps the back button from closing the prompt without a choice;
        // other keys are not consumed.
        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
            i == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }
}
