/*
 * Base activity that sets the subclass layout, applies the SystemHelper and StatusBarHelper
 * status-bar calls, and pins the font scale to the default. Every ACTION_DOWN is checked before
 * normal dispatch: if the focused view is an EditText and the tap lands outside it, the soft
 * keyboard is hidden. Subclasses also get one shared loading dialog.
 */
package com.sysarel.zhongtian.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

import com.sysarel.zhongtian.dialog.LoadingDialog
import com.sysarel.zhongtian.helper.StatusBarHelper
import com.sysarel.zhongtian.helper.SystemHelper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * There is one LoadingDialog per activity, created on the first showLoading or dismissLoading
     * call.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        SystemHelper.transparentStatusBar(this)
        StatusBarHelper.statusBarLightMode(this)
    }

    /**
     * Runs on every resource lookup. When the system font scale is not 1, a default Configuration
     * (fontScale 1) is written back, so with the system font at 1.3 the text still renders at 1.0.
     */
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        //禁止App字体大小跟随系统字体大小调节
        if (resources.configuration.fontScale != 1f) {
            val configuration = Configuration()
            configuration.setToDefaults() //设置默认
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * Only ACTION_DOWN is checked, and the event is always passed on to super afterwards, so the
     * tap still reaches its target.
     */
    override fun dispatchTouchEvent(me: MotionEvent): Boolean {
        if (me.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, me)) {
                // v cannot be null here, because isShouldHideKeyboard returns true only for a
                // non-null EditText.
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(me)
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. For example, with an EditText spanning x 0..500 and y 200..300, a tap at
     * (250,400) gives true and (250,250) gives false. The comparisons are strict, so a tap exactly
     * on an edge counts as outside.
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly
     * forced it open.
     */
    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int


    /**
     * A second call while the dialog is already added is ignored by BaseDialog.showDialog.
     */
    fun showLoading() {
        loadingDialog.showDialog(supportFragmentManager, "loading")
    }

    fun dismissLoading() {
        loadingDialog.dismissDialog()
    }
}
