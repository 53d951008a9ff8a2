/*
 * DialogFragment base that builds a full-width, wrap-height dialog in DialogStyle from the
 * subclass layout, with the soft keyboard hidden at start. showDialog and dismissDialog use
 * state-loss-tolerant calls, so they also work after the host has saved its state.
 */
package com.sysarel.zhongtian.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.sysarel.zhongtian.R

abstract class BaseDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached.
        val dialog = Dialog(context!!, R.style.DialogStyle)
        val mWindow = dialog.window!!
        dialog.setContentView(getLayoutResId())

        val params = mWindow.attributes
        mWindow.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        mWindow.attributes = params
        return dialog
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Returns null before the dialog exists or when the id is absent. T is not checked, so the
     * caller's type must match the real view.
     */
    protected fun <T : View?> findViewById(@IdRes viewId: Int): T? {
        val dialog: Dialog? = dialog
        return dialog?.findViewById(viewId)
    }

    /**
     * Does nothing when the fragment is already added or the manager is null, so repeated calls
     * never add it twice.
     */
    fun showDialog(fragmentManager: FragmentManager?, tag: String = "") {
        if (!isAdded && fragmentManager != null) {
            fragmentManager.beginTransaction()?.let {
                it.add(this, tag)?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing; a call before the dialog exists does nothing.
     */
    fun dismissDialog() {
        if (this.dialog != null && this.dialog!!.isShowing) {
            dismissAllowingStateLoss()
        }
    }

}
