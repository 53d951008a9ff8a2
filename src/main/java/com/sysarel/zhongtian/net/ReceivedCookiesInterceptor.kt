package com.sysarel.zhongtian.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Hands the Set-Cookie values of each response to the TokenInterface to keep.
 */
class ReceivedCookiesInterceptor(private val tokenInterface: TokenInterface) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        if (cookies.isNotEmpty()) {
            tokenInterface.cookies(HashSet(cookies))
        }
        return response
    }
}
