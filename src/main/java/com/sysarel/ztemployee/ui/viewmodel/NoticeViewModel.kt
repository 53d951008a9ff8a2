/*
 * Fetches the notice list with caller-supplied query parameters and publishes the HttpResult to
 * noticesModel for observers.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.NoticeEntity

class NoticeViewModel : BaseViewModel() {

    val noticesModel by lazy {
        MutableLiveData<HttpResult<List<NoticeEntity>>>()
    }

    /**
     * 查询公告列表
     */
    fun queryNotices(params: HashMap<String, String>) {
        // The params map goes to the service as given, so the caller decides every filter and
        // paging key, and each reply overwrites the previous value.
        val observable = EmployeeApp.getInstance().getEmployeeService().queryNotices(params)
        val subscriber = SimpleSubscriber<List<NoticeEntity>>().apply {
            callback { noticesModel.value = it }
        }
        request(observable, subscriber)
    }


}
