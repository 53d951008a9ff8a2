/*
 * Holds the screen state for quality inspection plans, inspection tasks, rectifications and
 * acceptances. Each method builds a call on EmployeeApp.instance.employeeService and hands it to
 * the inherited request() along with a SimpleSubscriber. That subscriber's callback stores the
 * HttpResult in one of the LiveData fields below. Several methods write to the same field, so the
 * latest response to arrive replaces the previous one, and observers cannot tell which query
 * produced it.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.entity.QualityInfoEntity

class QualityViewModel: ZTViewModel() {

    /**
     * Shared by four list queries: both queryInspectionPlan overloads,
     * queryQualityRectificationList and queryAcceptanceList. Like every field here, it is created
     * lazily on first access by either an observer or a callback.
     */
    val plansModel : MutableLiveData<HttpResult<List<QualityEntity>>> by lazy{
        MutableLiveData<HttpResult<List<QualityEntity>>>()
    }

    /**
     * Filled by both queryInspectionPlanInfo and queryInspectionTaskInfo, which return the same
     * QualityInfoEntity type.
     */
    val planInfoModel : MutableLiveData<HttpResult<QualityInfoEntity>> by lazy{
        MutableLiveData<HttpResult<QualityInfoEntity>>()
    }

    val carryOutModel : MutableLiveData<HttpResult<String>> by lazy{
        MutableLiveData<HttpResult<String>>()
    }

    val completeModel : MutableLiveData<HttpResult<String>> by lazy{
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * Filled by both queryQualityRectificationInfo and queryAcceptanceInfo, so plan details and
     * rectification or acceptance details arrive in different fields.
     */
    val qualityInfoModel : MutableLiveData<HttpResult<QualityEntity>> by lazy{
        MutableLiveData<HttpResult<QualityEntity>>()
    }

    val qualityCheckModel : MutableLiveData<HttpResult<String>> by lazy{
        MutableLiveData<HttpResult<String>>()
    }

    val updateInspectionTaskStatModel : MutableLiveData<HttpResult<String>> by lazy{
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * size defaults to Constants.PAGE_SIZE, but the service receives the arguments in the order
     * page, size, propertyId. This overload takes no state and calls queryInspectionPlan, while
     * the four-argument overload calls queryInspectionTask.
     */
    fun queryInspectionPlan(page: Int, propertyId: String,size: Int = Constants.PAGE_SIZE){
        request(EmployeeApp.instance.employeeService.queryInspectionPlan(page,size,propertyId),SimpleSubscriber<List<QualityEntity>>().apply { callback {
            // Assigning value directly uses LiveData.setValue, which LiveData only allows on the
            // main thread.
            plansModel.value = it
        } })
    }

    fun queryInspectionPlanInfo(id: String){
        request(EmployeeApp.instance.employeeService.queryInspectionPlanInfo(id),SimpleSubscriber<QualityInfoEntity>().apply { callback {
            planInfoModel.value = it
        } })
    }

    /**
     * state: -1 queries without a state filter
     */
    fun queryInspectionPlan(page: Int,size: Int, state: Int, propertyId: String){
        // The state filter becomes a nullable Int, so -1 reaches the service as null while any
        // other value, for example 0 or 2, is passed through unchanged. The same mapping is
        // repeated in the rectification and acceptance list queries.
        val paramType = if (state == -1) null else state
        request(EmployeeApp.instance.employeeService.queryInspectionTask(page,size,paramType,propertyId),SimpleSubscriber<List<QualityEntity>>().apply { callback {
            plansModel.value = it
        } })
    }

    fun queryInspectionTaskInfo(id: String){
        request(EmployeeApp.instance.employeeService.queryInspectionTaskInfo(id),SimpleSubscriber<QualityInfoEntity>().apply { callback {
            planInfoModel.value = it
        } })
    }

    fun carryOutInspectionTask(id: String, result: String){
        // result is passed to the service as the caller gives it, and only the String payload of
        // the response is published.
        request(EmployeeApp.instance.employeeService.carryOutInspectionTask(id,result),SimpleSubscriber<String>().apply { callback {
            carryOutModel.value = it
        } })
    }


    fun queryQualityRectificationList(page: Int,size: Int, state: Int, propertyId: String){
        val paramType = if (state == -1) null else state
        request(EmployeeApp.instance.employeeService.queryQualityRectificationList(page,size,paramType,propertyId),SimpleSubscriber<List<QualityEntity>>().apply { callback {
            plansModel.value = it
        } })
    }

    fun queryAcceptanceList(page: Int,size: Int, state: Int, propertyId: String){
        val paramType = if (state == -1) null else state
        request(EmployeeApp.instance.employeeService.queryAcceptanceList(page,size,paramType,propertyId),SimpleSubscriber<List<QualityEntity>>().apply { callback {
            plansModel.value = it
        } })
    }

    fun completeQualityRectification(id: String, comment: String, imgUrl: String){
        request(EmployeeApp.instance.employeeService.completeQualityRectification(id,comment,imgUrl),SimpleSubscriber<String>().apply { callback {
            completeModel.value = it
        } })
    }

    fun queryQualityRectificationInfo(id: String){
        request(EmployeeApp.instance.employeeService.queryQualityRectificationInfo(id),SimpleSubscriber<QualityEntity>().apply { callback {
            qualityInfoModel.value = it
        } })
    }

    fun queryAcceptanceInfo(id: String){
        request(EmployeeApp.instance.employeeService.queryAcceptanceInfo(id),SimpleSubscriber<QualityEntity>().apply { callback {
            qualityInfoModel.value = it
        } })
    }

    /**
     * Unlike carryOutInspectionTask, result here is an Int. The response is published to
     * qualityCheckModel, not completeModel.
     */
    fun acceptanceTask(id: String, result: Int){
        request(EmployeeApp.instance.employeeService.acceptanceTask(id,result),SimpleSubscriber<String>().apply { callback {
            qualityCheckModel.value = it
        } })
    }

    /**
     * The state is sent as given, with no -1 mapping, because this call updates a single task
     * rather than filtering a list.
     */
    fun updateInspectionTaskState(id: String, state: Int){
        request(EmployeeApp.instance.employeeService.updateInspectionTaskState(id,state),SimpleSubscriber<String>().apply { callback {
            updateInspectionTaskStatModel.value = it
        } })
    }

}
