/*
 * Runs three employee-service requests and publishes each HttpResult to its own LiveData for the
 * screen to observe. Each method sends its parameters as given, wraps a SimpleSubscriber whose
 * callback assigns the result to the matching LiveData, and returns nothing. A result therefore
 * reaches the screen only through observers, and a later call overwrites an earlier value.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.ApprovalEntity

import java.util.HashMap

class ApprovalViewModel : BaseViewModel() {
    /**
     * Created on first access, so observing it before any query is fine; assigning `value` must
     * happen on the main thread.
     */
    val approvalsModel by lazy { MutableLiveData<HttpResult<List<ApprovalEntity>>>() }
    val cancelApprovalModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }
    val reviewModel by lazy { MutableLiveData<HttpResult<String>>() }


    fun queryApprovals(params: HashMap<String, String>) {
        EmployeeApp.instance.employeeService.queryApprovals(params)
            .request(SimpleSubscriber<List<ApprovalEntity>>()
                .apply {
                    callback {
                        approvalsModel.value = it
                    }
                }
            )
    }

    /**
     * Passes id and type straight to revokeTaskReviewData, and the outcome lands in
     * cancelApprovalModel.
     */
    fun cancelApproval(id: String, type: Int) {
        EmployeeApp.instance.employeeService.revokeTaskReviewData(id, type).request(
            SimpleSubscriber<JsonObject>()
                .apply {
                    callback {
                        cancelApprovalModel.value = it
                    }
                }
        )
    }

    /**
     * The params map goes to the service unchanged, and the review result, typed as String, is
     * posted to reviewModel.
     */
    fun taskReviewData(params: HashMap<String, String>) {
        EmployeeApp.instance.employeeService.taskReviewData(params).request(
            SimpleSubscriber<String>()
                .apply {
                    callback {
                        reviewModel.value = it
                    }
                }
        )
    }
}
