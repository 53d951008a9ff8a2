/*
 * Base fragment that inflates the subclass layout and gives subclasses their own loading dialog,
 * shown through the child fragment manager.
 */
package com.sysarel.zhongtian.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.sysarel.zhongtian.dialog.LoadingDialog

abstract class BaseFragment : Fragment() {

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * childFragmentManager ties the dialog to this fragment rather than the host activity.
     */
    fun showLoading() {
        loadingDialog.showDialog(childFragmentManager, "loading")
    }

    protected fun dismissLoading() {
        loadingDialog.dismissDialog();
    }
}
