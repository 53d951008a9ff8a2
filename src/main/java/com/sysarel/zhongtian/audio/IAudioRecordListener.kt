package com.sysarel.zhongtian.audio

import android.net.Uri

/**
 * Steps of a recording by AudioRecordManager, on the main thread: the tip view to show and the
 * finished file.
 */
interface IAudioRecordListener {

    fun initTipView()

    /**
     * Seconds left before the maximum length ends the recording (from 10 down).
     */
    fun setTimeoutTipView(counter: Int)

    fun setRecordingTipView()

    fun setAudioShortTipView()

    fun setCancelTipView()

    fun destroyTipView()

    fun onStartRecord()

    /**
     * duration in whole seconds.
     */
    fun onFinish(audioPath: Uri, duration: Int)

    /**
     * Input level in dB, about 0 (silence) to 90.
     */
    fun onAudioDBChanged(db: Int)
}
