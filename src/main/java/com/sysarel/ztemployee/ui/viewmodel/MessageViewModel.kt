/*
 * Fetches one page of messages from the employee service and publishes the HttpResult to
 * messageModel, which is created on first access.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.MessageEntity

class MessageViewModel : BaseViewModel() {

    val messageModel by lazy {
        MutableLiveData<HttpResult<List<MessageEntity>>>()
    }

    /**
     * size falls back to Constants.PAGE_SIZE, and page reaches the service unchanged, so page
     * numbering follows what the service expects.
     */
    fun queryMessages(page: Int, size: Int = Constants.PAGE_SIZE) {
        val observable = EmployeeApp.getInstance().getEmployeeService().queryMessages(page, size)
        val subscriber = SimpleSubscriber<List<MessageEntity>>().apply {
            callback { messageModel.value = it }
        }
        request(observable, subscriber)
    }
}
