/*
 * Builds, in code, a dark rounded panel holding a horizontal volume bar with a hint line under it.
 * The panel is shown as a popup that takes neither focus nor touches, so the gesture stays with
 * the button underneath. The popup switches between the recording state (bar visible) and the
 * too-short notice (bar gone). updateCurrentVolume scales dB values onto the bar's 0–100 range.
 */
package com.sysarel.zhongtian.audio.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Overlay shown while recording: a volume bar and a hint, or the "too short" notice.
 */
class RecordVoicePopWindow(context: Context) : PopupWindow(context) {

    private val volumeView: ProgressBar
    private val tipView: TextView

    init {
        val density = context.resources.displayMetrics.density
        // Rounds to the nearest pixel; for example, 16 dp at density 2.625 gives 42 px.
        fun dp(v: Int) = (v * density + 0.5f).toInt()

        volumeView = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
        }
        tipView = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER
        }
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(16), dp(16), dp(16), dp(16))
            background = GradientDrawable().apply {
                // Black at about 80% opacity. The literal is a Long, so it needs toInt.
                setColor(0xCC000000.toInt())
                cornerRadius = dp(8).toFloat()
            }
            addView(volumeView, LinearLayout.LayoutParams(dp(120), ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(tipView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(12)
            })
        }
        width = dp(160)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The popup adds no frame of its own; the look comes only from the panel's
        // GradientDrawable.
        setBackgroundDrawable(null)
        isFocusable = false
        // Touches pass through to the window beneath, where the record button keeps tracking the
        // finger.
        isTouchable = false
        isOutsideTouchable = false
        // A new popup starts in the recording state.
        showRecordingTipView()
    }

    fun showRecordingTipView() {
        volumeView.visibility = View.VISIBLE
        tipView.text = "手指上滑，取消录音"
    }

    fun showRecordTooShortTipView() {
        volumeView.visibility = View.GONE
        tipView.text = "录音时间太短"
    }

    /**
     * db as AudioRecordManager reports it, about 0 to 90.
     */
    fun updateCurrentVolume(db: Int) {
        // Maps 0–90 dB onto 0–100, so 45 dB gives 50. Values below 0 or above 90 are clamped
        // first.
        volumeView.progress = db.coerceIn(0, 90) * 100 / 90
    }
}
