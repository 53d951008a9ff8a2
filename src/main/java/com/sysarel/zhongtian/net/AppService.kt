/*
 * Retrofit interface for the app's server. Each method POSTs to an api path, form-encoded when it
 * sends fields, and returns an RxJava Observable of HttpResult wrapping the Gson-parsed payload.
 * AppViewModel gets an instance through ImRongHelper.appService() and passes the Observable to
 * request.
 */
package com.sysarel.zhongtian.net

import com.google.gson.JsonObject
import com.sysarel.zhongtian.entity.BlueOpenDoor
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.entity.QrOpenDoor
import com.sysarel.zhongtian.entity.TopConversation

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppService {
    @FormUrlEncoded
    @POST("api/getToken")
    fun getToken(@Field("type") type: Int): Observable<HttpResult<JsonObject>>

    @POST("api/queryAllEmployee")
    fun getContactList(): Observable<HttpResult<List<Contact>>>

    @FormUrlEncoded
    @POST("api/queryAllFriend")
    fun getOwnerContactList(@Field("housesId")housesId: String): Observable<HttpResult<List<Contact>>>

    @FormUrlEncoded
    @POST("api/queryMyFriend")
    fun getTopConversations(@Field("housesId") housesId:String): Observable<HttpResult<List<TopConversation>>>

    @FormUrlEncoded
    @POST("api/generateBluetoothCode")
    fun blueOpenDoor(@Field("id")id:String,@Field("type") type: Int): Observable<HttpResult<List<BlueOpenDoor>>>
    /**
     * Same path as blueOpenDoor, but Gson parses the payload as one QrOpenDoor object rather than
     * a list, so the type sent must make the server reply with that shape.
     */
    @FormUrlEncoded
    @POST("api/generateBluetoothCode")
    fun qrOpenDoor(@Field("id")id:String,@Field("type") type: Int): Observable<HttpResult<QrOpenDoor>>

    @FormUrlEncoded
    @POST("api/queryMyAccessControl")
    fun doorList(@Field("propertyId") propertyId: String, @Field("type")type: Int): Observable<HttpResult<List<Door>>>

    @FormUrlEncoded
    @POST("api/queryUserById")
    fun getUserInfo(@Field("id")id:String):Observable<HttpResult<JsonObject>>

}
