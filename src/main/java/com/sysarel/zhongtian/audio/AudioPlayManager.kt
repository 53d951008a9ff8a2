package com.sysarel.zhongtian.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

/**
 * Plays one audio (local file or URL) at a time. Starting the one already playing stops it, so a
 * play button toggles; starting another stops the current one first.
 */
class AudioPlayManager private constructor() {

    companion object {
        private const val TAG = "AudioPlayManager"

        private val sharedInstance by lazy { AudioPlayManager() }

        @JvmStatic
        fun getInstance(): AudioPlayManager = sharedInstance
    }

    private var player: MediaPlayer? = null
    private var playingUri: Uri? = null
    private var listener: IAudioPlayListener? = null

    fun startPlay(context: Context, uri: Uri, listener: IAudioPlayListener) {
        if (player != null && uri == playingUri) {
            stopPlay()
            return
        }
        stopPlay()
        playingUri = uri
        this.listener = listener
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mediaPlayer.setDataSource(context.applicationContext, uri)
            mediaPlayer.setOnPreparedListener {
                if (player === it) {
                    it.start()
                    listener.onStart(uri)
                }
            }
            mediaPlayer.setOnCompletionListener {
                if (player === it) {
                    release()
                    listener.onComplete(uri)
                }
            }
            mediaPlayer.setOnErrorListener { mp, what, extra ->
                Log.e(TAG, "play $uri failed: $what/$extra")
                if (player === mp) stopPlay()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "play $uri failed", e)
            stopPlay()
        }
    }

    /**
     * Stops what is playing, if anything, and tells its listener.
     */
    fun stopPlay() {
        val uri = playingUri
        val l = listener
        val wasPlaying = player != null
        release()
        if (wasPlaying && uri != null) l?.onStop(uri)
    }

    private fun release() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // not started yet
            }
            it.release()
        }
        player = null
        playingUri = null
        listener = null
    }

    /**
     * Length of the audio at url as whole seconds, e.g. "12″"; "" if it cannot be read. Reads the
     * file or stream, so call it off the main thread.
     */
    fun getFormatDuration(context: Context, url: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, HashMap<String, String>())
            } else {
                retriever.setDataSource(context, Uri.parse(url))
            }
            val ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                ?: return ""
            "${(ms + 500) / 1000}″"
        } catch (e: Exception) {
            Log.e(TAG, "duration of $url failed", e)
            ""
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
