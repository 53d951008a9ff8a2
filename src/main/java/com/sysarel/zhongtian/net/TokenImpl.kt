/*
 * Builds auth headers from the stored token on each call, while reading cookies yields null and
 * saving them does nothing.
 */
package com.sysarel.zhongtian.net

import android.content.Context

import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants

class TokenImpl(private val context: Context) : TokenInterface {
    override fun token(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            // The token is read afresh on every call, so a newly saved token is used by the next
            // call.
            put("Authorization", "Bearer ${context.getString(Constants.TOKEN, "")}")
        }
    }

    override fun cookies(): MutableSet<String>? {
        return null
    }

    override fun cookies(cookies: Set<String>) {

    }
}
