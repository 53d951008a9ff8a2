/*
 * Declares the Retrofit endpoints the app calls, each returning an Observable of HttpResult. The
 * form-encoded methods send their arguments as named form fields, while upload posts a RequestBody
 * the caller has already built.
 */
package com.sysarel.zhongtian.api

import com.sysarel.zhongtian.entity.OtherSetting
import com.sysarel.zhongtian.net.HttpResult

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ZTService {

    @FormUrlEncoded
    @POST("base/getAuthCode")
    fun obtainAuthCode(@Field("phone") phone: String): Observable<HttpResult<String>>

    @FormUrlEncoded
    @POST("base/getData")
    fun obtainHtml(@Field("dict") dict: String, @Field("type") type: Int): Observable<HttpResult<String>>

    @POST("base/queryOtherSite")
    fun queryOtherSite(): Observable<HttpResult<ArrayList<OtherSetting>>>


    @POST("base/uploadFile")
    fun upload(@Body requestBody: RequestBody): Observable<HttpResult<String>>

    /**
     * The Kotlin parameter targetId goes out under the form field name "id", and points is sent as
     * a string, not a number.
     */
    @FormUrlEncoded
    @POST("api/giftPoints")
    fun sendScore(@Field("id") targetId: String, @Field("points") points: String): Observable<HttpResult<Any>>

}
