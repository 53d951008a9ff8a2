/*
 * Bottom-anchored picker for choosing how to get an image, with a cancel option; the choice goes
 * to the callback before the dialog closes.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * @ description: 图片获取选择弹窗
 */
class ImagePickerDialog : BaseDialog() {
    /**
     * Receives 0 for tv_camera and 1 for tv_album; cancel closes the dialog without calling it.
     */
    private var callback: ((position: Int) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.dialog_image_picker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Pins the window to the bottom edge with BottomSheetStyle animations; writing the
            // attributes back makes the window apply them.
            window!!.attributes.let {//设置弹出的位置
                it.gravity = Gravity.BOTTOM
                it.windowAnimations = R.style.BottomSheetStyle
                window!!.attributes = it
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<TextView>(R.id.tv_camera)?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }

        findViewById<TextView>(R.id.tv_album)?.setOnClickListener {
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
        fun newInstance(): ImagePickerDialog {
            return ImagePickerDialog()
        }
    }
}
