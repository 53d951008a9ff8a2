package com.sysarel.zhongtian.audio.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * Press and hold to record, release to finish; sliding the finger up off the button and
 * releasing cancels. Only reports through OnVoiceButtonCallBack; the recording is the caller's.
 */
class RecordAudioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    interface OnVoiceButtonCallBack {
        fun onStartRecord()

        fun onStopRecord()

        fun onWillCancelRecord()

        fun onContinueRecord()
    }

    private var callBack: OnVoiceButtonCallBack? = null
    private var touchable = true
    private var recording = false
    private var willCancel = false
    private var normalText: CharSequence? = null

    // how far above the button the finger must go to cancel
    private val cancelDistance = 50 * resources.displayMetrics.density

    fun setOnVoiceButtonCallBack(callBack: OnVoiceButtonCallBack) {
        this.callBack = callBack
    }

    /**
     * While false, touches are swallowed and nothing is recorded (e.g. no microphone permission).
     */
    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchable) return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                recording = true
                willCancel = false
                normalText = text
                text = "松开 结束"
                isPressed = true
                callBack?.onStartRecord()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!recording) return true
                val out = event.y < -cancelDistance
                if (out && !willCancel) {
                    willCancel = true
                    text = "松开手指，取消录音"
                    callBack?.onWillCancelRecord()
                } else if (!out && willCancel) {
                    willCancel = false
                    text = "松开 结束"
                    callBack?.onContinueRecord()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!recording) return true
                recording = false
                text = normalText
                isPressed = false
                callBack?.onStopRecord()
            }
        }
        return true
    }
}
