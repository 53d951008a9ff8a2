package com.sysarel.zhongtian.net

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Parses every response body with Gson into the type the service method asks for, the
 * HttpResult envelope or a bare type alike. A body that does not parse throws DataThrowable with
 * the raw text, which BaseSubscriber routes to onTypeCastException.
 * Request bodies are RequestBody or form fields, which Retrofit converts itself.
 */
class HttpConvertFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        @JvmStatic
        fun create(): HttpConvertFactory = HttpConvertFactory(Gson())
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return Converter<ResponseBody, Any?> { body ->
            val raw = body.use { it.string() }
            try {
                gson.fromJson<Any?>(raw, type)
                    ?: throw IllegalStateException("empty response body")
            } catch (e: Exception) {
                throw DataThrowable(raw, e)
            }
        }
    }
}
