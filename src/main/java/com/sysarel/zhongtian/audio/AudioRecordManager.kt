/*
 * Records microphone audio into a new timestamped .m4a file and reports each step to a single
 * listener. startRecord creates and starts a MediaRecorder, stores it with its file and start
 * time, and schedules tick every TICK_MS. Each tick reports the input level, shows the countdown
 * near the limit, and calls finishRecord once the maximum length is reached. stopRecord ends the
 * recording through finishRecord or cancelRecord, depending on the willCancel flag that
 * willCancelRecord and continueRecord set. Both ending paths go through releaseRecorder, which
 * clears recorder and file; a null recorder is the idle state that every public method checks.
 */
package com.sysarel.zhongtian.audio

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.File
import kotlin.math.log10

/**
 * Hold-to-talk recorder (AAC in .m4a) into the folder set by setAudioSavePath. A recording under
 * one second is dropped as too short; one that reaches the maximum length ends by itself.
 * Call it from the main thread; the listener is called there too.
 */
class AudioRecordManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "AudioRecordManager"
        /**
         * Interval between level reports and time-limit checks while recording.
         */
        private const val TICK_MS = 150L
        private const val MIN_MS = 1000L

        @Volatile
        private var instance: AudioRecordManager? = null

        @JvmStatic
        fun getInstance(context: Context): AudioRecordManager =
            instance ?: synchronized(this) {
                // Double-checked locking on the volatile field. Only the first caller's context is
                // used, and only its application context is kept.
                instance ?: AudioRecordManager(context.applicationContext).also { instance = it }
            }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: IAudioRecordListener? = null
    /**
     * When null, startRecord writes into cacheDir/audio.
     */
    private var savePath: String? = null
    /**
     * tick and finishRecord read this on every use, so changing it during a recording moves that
     * recording's limit.
     */
    private var maxSeconds = 60
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    private var willCancel = false
    /**
     * Last countdown value sent, so setTimeoutTipView fires once per second rather than on every
     * tick; -1 means none has been sent yet.
     */
    private var lastCounter = -1

    private val tick = object : Runnable {
        override fun run() {
            // After releaseRecorder the recorder is null, so a tick already queued ends here and
            // does not re-post itself.
            val rec = recorder ?: return
            val amplitude = try {
                rec.maxAmplitude
            } catch (e: Exception) {
                0
            }
            // 20·log10 of the amplitude. The amplitude is clamped to at least 1 so silence gives 0
            // dB instead of negative infinity; for example, 32767 gives 90.
            listener?.onAudioDBChanged((20 * log10(amplitude.coerceAtLeast(1).toDouble())).toInt())
            val elapsed = SystemClock.elapsedRealtime() - startTime
            if (elapsed >= maxSeconds * 1000L) {
                finishRecord()
                return
            }
            // Seconds left, rounded up. With 60 s allowed, elapsed 49 999 ms gives 11 and 50 000
            // ms gives 10.
            val left = ((maxSeconds * 1000L - elapsed + 999) / 1000).toInt()
            // The countdown is held back while the cancel tip is showing.
            if (left <= 10 && left != lastCounter && !willCancel) {
                lastCounter = left
                listener?.setTimeoutTipView(left)
            }
            handler.postDelayed(this, TICK_MS)
        }
    }

    fun setAudioSavePath(path: String) {
        savePath = path
    }

    fun setMaxVoiceDuration(seconds: Int) {
        maxSeconds = seconds
    }

    fun setAudioRecordListener(listener: IAudioRecordListener?) {
        this.listener = listener
    }

    fun startRecord() {
        if (recorder != null) return
        val dir = File(savePath ?: File(context.cacheDir, "audio").absolutePath)
        dir.mkdirs()
        val out = File(dir, "${System.currentTimeMillis()}.m4a")
        // The tip view is set up before the recorder, so the failure path below can take it down
        // again.
        listener?.initTipView()
        val rec = MediaRecorder()
        try {
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioSamplingRate(16000)
            rec.setAudioEncodingBitRate(32000)
            // the recorder writes into this file
            out.createNewFile()
            rec.setOutputFile(out.absolutePath)
            rec.prepare()
            rec.start()
        } catch (e: Exception) {
            Log.e(TAG, "start failed", e)
            rec.release()
            out.delete()
            listener?.destroyTipView()
            return
        }
        // State is stored only after start succeeded.
        recorder = rec
        file = out
        willCancel = false
        lastCounter = -1
        startTime = SystemClock.elapsedRealtime()
        listener?.setRecordingTipView()
        listener?.onStartRecord()
        handler.postDelayed(tick, TICK_MS)
    }

    /**
     * Ends the recording: dropped if the user slid to cancel, otherwise delivered by onFinish.
     */
    fun stopRecord() {
        if (recorder == null) return
        if (willCancel) cancelRecord() else finishRecord()
    }

    /**
     * The finger left the button: releasing now will drop the recording.
     */
    fun willCancelRecord() {
        if (recorder == null || willCancel) return
        willCancel = true
        listener?.setCancelTipView()
    }

    /**
     * The finger came back: releasing will keep the recording.
     */
    fun continueRecord() {
        if (recorder == null || !willCancel) return
        willCancel = false
        listener?.setRecordingTipView()
    }

    private fun finishRecord() {
        val out = file ?: return
        // Measured before releaseRecorder, which stops the recorder.
        val elapsed = SystemClock.elapsedRealtime() - startTime
        releaseRecorder()
        if (elapsed < MIN_MS) {
            out.delete()
            listener?.setAudioShortTipView()
            // Hides the too-short notice after a second, unless a new recording has started in the
            // meantime.
            handler.postDelayed({
                if (recorder == null) listener?.destroyTipView()
            }, MIN_MS)
            return
        }
        // Rounded to the nearest second and capped, because tick can fire slightly past the limit.
        // For example, 1 499 ms gives 1, and 60 600 ms with a 60 s limit gives 60.
        val seconds = ((elapsed + 500) / 1000).toInt().coerceAtMost(maxSeconds)
        listener?.destroyTipView()
        listener?.onFinish(Uri.fromFile(out), seconds)
    }

    /**
     * Cancelling skips the length check and never calls onFinish; the file is deleted.
     */
    private fun cancelRecord() {
        val out = file
        releaseRecorder()
        out?.delete()
        listener?.destroyTipView()
    }

    private fun releaseRecorder() {
        // Removes the queued tick first so it cannot report or finish again.
        handler.removeCallbacks(tick)
        recorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // nothing was recorded yet
            }
            it.release()
        }
        // Clearing file as well makes a second finishRecord call return at once.
        recorder = null
        file = null
    }
}
