package com.sysarel.zhongtian.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs one line per request and one per response (status, time and the start of the body).
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(TAG, "--> ${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d(TAG, "<-- failed ${request.url()}: ${e.message}")
            throw e
        }
        val ms = (System.nanoTime() - start) / 1_000_000
        // peekBody copies the head of the body, so the caller can still read all of it.
        val body = response.peekBody(MAX_BODY_LOG).string()
        Log.d(TAG, "<-- ${response.code()} ${request.url()} (${ms}ms) $body")
        return response
    }

    companion object {
        private const val TAG = "http"
        private const val MAX_BODY_LOG = 2048L
    }
}
