/*
 * Runs shared server calls. Each method sends one ztServer request through BaseViewModel.request
 * and stores the callback's HttpResult in its own lazily created MutableLiveData for observers.
 * uploadMulti chains uploads instead, keeping uploadIndex and uploadImages across calls. The chain
 * runs until every file succeeds or one upload fails, then posts one HttpResult to
 * uploadMultiModel.
 */
package com.sysarel.zhongtian.base.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.entity.OtherSetting
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RequestBodyFactory
import com.sysarel.zhongtian.net.SimpleSubscriber

open class ZTViewModel : BaseViewModel() {

    val authCodeModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData()
    }

    fun obtainAuthCode(phone: String) {
        request(ZTApplication.instance.ztServer.obtainAuthCode(phone), SimpleSubscriber<String>().apply {
            callback {
                authCodeModel.value = it
            }
        })
    }



    val htmlModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData()
    }

    val commonModel: MutableLiveData<HttpResult<ArrayList<OtherSetting>>> by lazy {
        MutableLiveData()
    }

    fun obtainHtml(dict:String,type:Int){
        request(ZTApplication.instance.ztServer.obtainHtml(dict,type),SimpleSubscriber<String>().apply {
            callback {
                htmlModel.value = it
            }
        })
    }

    fun queryOtherSite(){
        request(ZTApplication.instance.ztServer.queryOtherSite(),SimpleSubscriber<ArrayList<OtherSetting>>().apply {
            callback {
                commonModel.value = it
            }
        })
    }

    val uploadModel: MutableLiveData<HttpResult<String>> by lazy {
        MutableLiveData()
    }

    fun upload(fileKey: String, filePath: String, type: String) {
        val body = RequestBodyFactory.createUploadBody(hashMapOf("type" to type), fileKey, filePath)
        request(ZTApplication.instance.ztServer.upload(body), SimpleSubscriber<String>().apply {
            callback {
                uploadModel.value = it
            }
        })
    }

    val uploadMultiModel: MutableLiveData<HttpResult<List<String>>> by lazy {
        MutableLiveData()
    }

    /**
     * Holds results in upload order, so entry i belongs to files[i].
     */
    private val uploadImages = arrayListOf<String>()
    // -1 means no multi-upload is in progress
    private var uploadIndex = -1
    // Uploads the files one after another, collecting the returned results
    fun uploadMulti(fileKey: String, files: List<String>, type: String) {
        // Only the first call of a run resets state; the recursive calls find uploadIndex already
        // at 0 or above.
        if (uploadIndex == -1) {
            uploadImages.clear()
            uploadIndex = 0
        }
        // files must not be empty, since index 0 is read at once.
        val body =
            RequestBodyFactory.createUploadBody(hashMapOf("type" to type), fileKey, files[uploadIndex])
        request(ZTApplication.instance.ztServer.upload(body), SimpleSubscriber<String>().apply {
            callback { result ->
                if (result.status == Constants.RESPONSE_OK) {
                    // A missing data value still fills a slot, so the count stays in step with
                    // files.size.
                    uploadImages.add(result.data ?: "")
                    // With three files, the first two successes take the else branch. After the
                    // third, the size reaches 3, the list is published and the state is reset.
                    if (uploadImages.size == files.size) {
                        uploadMultiModel.value = HttpResult(Constants.RESPONSE_OK, "", ArrayList(uploadImages))
                        uploadIndex = -1
                        uploadImages.clear()
                    } else {
                        // The next file is sent only after this one succeeded, so the uploads
                        // never overlap.
                        uploadIndex++
                        uploadMulti(fileKey, files, type)
                    }
                } else {
                    // A failure ends the run at once: the files after it are not sent and the
                    // results so far are dropped.
                    uploadMultiModel.value = HttpResult(result.status, result.msg, null)
                    uploadIndex = -1
                    uploadImages.clear()
                }
            }
        })
    }


}
