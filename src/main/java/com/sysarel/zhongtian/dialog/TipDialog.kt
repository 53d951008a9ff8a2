/*
 * Shows a one-button notice with an optional title and scrollable content. The two-argument
 * newInstance forwards an empty title to the three-argument version, so the title view gets empty
 * text; nothing here hides it. onActivityCreated fills the views from the arguments, and the ok
 * button runs the no-argument callback and then dismisses. Outside taps and the back key do not
 * close the notice.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class TipDialog : BaseDialog() {

    companion object {
        fun newInstance(content: CharSequence, ok: CharSequence): TipDialog {
            // Passing "" keeps a single Bundle-building path for both overloads.
            return newInstance("", content, ok)
        }

        fun newInstance(title: CharSequence, content: CharSequence, ok: CharSequence): TipDialog {
            val args = Bundle()
            val fragment = TipDialog()
            args.putCharSequence("title", title)
            args.putCharSequence("content", content)
            args.putCharSequence("ok", ok)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_tip

    private var callback: (() -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val title: TextView? = findViewById(R.id.tv_title)
        title?.run {
            text = arguments?.getCharSequence("title")
        }
        val content: TextView? = findViewById(R.id.tv_content)
        val ok: TextView? = findViewById(R.id.tv_ok)
        content?.run {
            text = arguments?.getCharSequence("content")
        }
        ok?.run {
            text = arguments?.getCharSequence("ok")
        }
        // ScrollingMovementMethod lets long content scroll inside the TextView, which matters only
        // when the layout limits its height.
        content?.movementMethod = ScrollingMovementMethod.getInstance()
        ok?.setOnClickListener {
            // The callback, if set, runs before dismissDialog; with no callback the button simply
            // closes the notice.
            callback?.invoke()
            dismissDialog()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK swallows the key, so only the ok button dismisses the
        // notice from the user's side.
        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
            i == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }
}
