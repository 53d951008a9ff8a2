/*
 * Loads the charge list, loads a house's owner together with its bill list, and requests QR code
 * strings for two scan-to-pay channels. Each action posts its HttpResult into its own LiveData, so
 * the UI observes one field per action. Three of the four calls go through the inherited request
 * helper. queryPayItems builds its own RxJava chain because it merges two service calls.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.BillEntity
import com.sysarel.ztemployee.entity.ChargeEntity
import com.sysarel.ztemployee.entity.OwnerEntity
import com.sysarel.ztemployee.entity.ZipBillEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class ReceveMoneyViewModel:BaseViewModel() {
    val chargesModel: MutableLiveData<HttpResult<List<ChargeEntity>>> by lazy {
        MutableLiveData<HttpResult<List<ChargeEntity>>>()
    }
    val payItemsModel: MutableLiveData<HttpResult<ZipBillEntity>> by lazy {
        MutableLiveData<HttpResult<ZipBillEntity>>()
    }

    val zfbQrCodeModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    val wxQrCodeModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    fun queryAllCharges(){
        val models = EmployeeApp.instance.getEmployeeService().queryAllCharges()
        val subscriber =
            SimpleSubscriber<List<ChargeEntity>>()
        subscriber.callback { d -> chargesModel.value = d}
        request(models, subscriber)
    }


    /**
     * Zip emits once, after both sources have emitted, and an error from either source goes to the
     * subscriber instead. The merged result always carries Constants.RESPONSE_OK and an empty
     * message, whatever codes the two responses held.
     */
    fun queryPayItems(chargesId: String, housesId:String){
        val ownerModel = EmployeeApp.instance.getEmployeeService()
            .queryOwnerById(housesId)
        val itemModel = EmployeeApp.instance.getEmployeeService()
            .queryPayItems(chargesId, housesId)
        // Combine the owner and the bill list into a single result
        val zip = Observable.zip(ownerModel, itemModel,
            BiFunction<HttpResult<OwnerEntity>, HttpResult<List<BillEntity>>, HttpResult<ZipBillEntity>> { t1, t2 ->
                HttpResult(Constants.RESPONSE_OK, "", ZipBillEntity(t1.data, t2.data))
            }).compose {
            // The calls run on the io scheduler, and results arrive on the main thread, where
            // LiveData.setValue in the callback must run.
            it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            // Adds the subscription to the inherited disposables as soon as it starts.
            disposables.add(it)
        }
        val subscriber = SimpleSubscriber<ZipBillEntity>()
        subscriber.callback { d -> payItemsModel.value = d}
        // Subscribes directly instead of through request, because threading and disposable
        // tracking are already set up above.
        zip.subscribe(subscriber)
    }


    /**
     * The two QR methods differ only in the service call and the target LiveData, so a result from
     * one channel never overwrites the other.
     */
    fun createQrCodeByZfb(chargesId: String, housesId: String){
        val models = EmployeeApp.instance.getEmployeeService()
            .aliOwnerScanCodePay(chargesId, housesId)
        val subscriber =
            SimpleSubscriber<String>()
        subscriber.callback { d -> zfbQrCodeModel.value = d}
        request(models, subscriber)
    }

    fun createQrCodeByWx(chargesId: String, housesId: String){
        val models = EmployeeApp.instance.getEmployeeService()
            .wxOwnerScanCodePay(chargesId, housesId)
        val subscriber =
            SimpleSubscriber<String>()
        subscriber.callback { d -> wxQrCodeModel.value = d}
        request(models, subscriber)
    }


}
