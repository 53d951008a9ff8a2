/*
 * ViewModel that fetches the IM token and contact lists and publishes each HttpResult through
 * LiveData. Every method builds a SimpleSubscriber whose success callback posts the result, takes
 * an Observable from the AppService held by ImRongHelper, and hands both to the inherited request.
 * Both contact loaders post to the same friendResult, so observers see whichever response arrives
 * last.
 */
package com.sysarel.zhongtian.net

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.im.ImRongHelper

class AppViewModel : BaseViewModel() {
    val tokenResult: MutableLiveData<HttpResult<JsonObject>> by lazy {
        MutableLiveData<HttpResult<JsonObject>>()
    }
    fun getRongToken(userType: Int){
        val subscriber:SimpleSubscriber<JsonObject> = SimpleSubscriber()
        subscriber.callback(
            {
                // postValue rather than setValue, so the result can be delivered from any thread.
                tokenResult.postValue(it)
            }
        )
        val observable = ImRongHelper.getInstance().appService().getToken(userType)
        request(observable, subscriber)
    }

    val friendResult: MutableLiveData<HttpResult<List<Contact>>> by lazy {
        MutableLiveData<HttpResult<List<Contact>>>()
    }

    fun getContactList(){
        val subscriber: SimpleSubscriber<List<Contact>> = SimpleSubscriber()
        subscriber.callback(
            {
                friendResult.postValue(it)
            }
        )
        val observable = ImRongHelper.getInstance().appService().getContactList()
        request(observable, subscriber)
    }

    /**
     * Same flow as the no-argument version, but it asks for the contacts tied to housesId.
     */
    fun getContactList(housesId: String){
        val subscriber:SimpleSubscriber<List<Contact>> = SimpleSubscriber()
        subscriber.callback(
            {
                friendResult.postValue(it)
            }
        )
        val observable = ImRongHelper.getInstance().appService().getOwnerContactList(housesId)
        request(observable, subscriber)
    }
}
