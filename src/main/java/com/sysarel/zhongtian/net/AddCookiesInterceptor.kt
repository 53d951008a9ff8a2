/*
 * OkHttp interceptor that adds credentials from TokenInterface to a copy of each request. Every
 * cookie string becomes its own Cookie header. Then each header pair from token() with a non-empty
 * key and value replaces any header of that name. Only after that does the request go on.
 */
package com.sysarel.zhongtian.net

import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor(private val tokenInterface: TokenInterface) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies = tokenInterface.cookies()
        if (cookies != null) {
            cookies.forEach {
                builder.addHeader("Cookie", it)
            }
        }
        val headers = tokenInterface.token()
        if (headers != null) {
            headers.forEach {
                if (it.key.isNotEmpty() && it.value.isNotEmpty()) {
                    builder.header(it.key, it.value)
                }
            }
        }
        return chain.proceed(builder.build())
    }
}
