/*
 * Declares the client side of the employee app's HTTP API as a Retrofit service. Each method maps
 * to one server path and returns an RxJava Observable that emits the server's HttpResult envelope
 * around a typed payload, such as a list of entities, a count, a string or a raw JsonObject. Paths
 * are relative, so they resolve against the base URL the Retrofit instance is built with. The
 * exception is reportFormContent, whose @Url argument supplies the whole address for a GET.
 * Methods share no state; each call only builds a request, which Retrofit's RxJava adapter sends
 * when the Observable is subscribed.
 */
package com.sysarel.ztemployee.api

import com.google.gson.JsonObject
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.entity.ApprovalEntity
import com.sysarel.ztemployee.entity.BillEntity
import com.sysarel.ztemployee.entity.ChargeEntity
import com.sysarel.ztemployee.entity.Complain
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DeviceLevelEntity
import com.sysarel.ztemployee.entity.DeviceTypeEntity
import com.sysarel.ztemployee.entity.HouseDetailEntity
import com.sysarel.ztemployee.entity.LevelEntity
import com.sysarel.ztemployee.entity.LoginEntity
import com.sysarel.ztemployee.entity.MessageEntity
import com.sysarel.ztemployee.entity.MyTaskNumEntity
import com.sysarel.ztemployee.entity.NoticeEntity
import com.sysarel.ztemployee.entity.OwnerEntity
import com.sysarel.ztemployee.entity.OwnerInfoEntity
import com.sysarel.ztemployee.entity.PatrolCheckEntity
import com.sysarel.ztemployee.entity.PatrolEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PatrolNumEntity
import com.sysarel.ztemployee.entity.PatrolTaskNumEntity
import com.sysarel.ztemployee.entity.PermissionEntity
import com.sysarel.ztemployee.entity.PositionInfo
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.QualityEntity
import com.sysarel.ztemployee.entity.QualityInfoEntity
import com.sysarel.ztemployee.entity.ReceiverEntity
import com.sysarel.ztemployee.entity.RepairDetailEntity
import com.sysarel.ztemployee.entity.RepairEntity
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.entity.ReportFormEntity
import com.sysarel.ztemployee.entity.SimpleListEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TaskDispatchEntity
import com.sysarel.ztemployee.entity.TaskForwardEntity
import com.sysarel.ztemployee.entity.TaskForwardNumEntity
import com.sysarel.ztemployee.entity.TaskNumEntity
import com.sysarel.ztemployee.entity.ThirdCompany
import com.sysarel.ztemployee.entity.TypeEntity
import com.sysarel.ztemployee.entity.UnreadEntity
import com.sysarel.ztemployee.entity.UserEntity
import com.sysarel.ztemployee.entity.VersionEntity
import com.sysarel.ztemployee.entity.VisitEntity
import com.sysarel.ztemployee.entity.VisitorEntity
import com.sysarel.ztemployee.entity.VisitorListEntity
import com.sysarel.ztemployee.entity.VisitorUnreadEntity
import com.sysarel.ztemployee.entity.WxPayEntity
import com.sysarel.ztemployee.entity.ZfbPayEntity

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface EmployeeService {

    /**
     * 员工登录
     * @param account
     * @param pwd
     */
    @POST("base/auth")
    @FormUrlEncoded
    fun login(@Field("password") pwd: String, @Field("username") account: String): Observable<HttpResult<LoginEntity>>

    /**
     * 已维修（结单)
     */
    @POST("api/repairCompleted")
    @FormUrlEncoded
    fun modifyRepairStatus(@Field("id") idStr: String, @Field("type") type: String, @Field("content") remarks: String, @Field("img") imgCollaged: String,
                           @Field("tripartiteUnitContacts") chargerName: String, @Field("tripartiteUnitId") exComId: String, @Field("tripartiteUnitPhone") chargerPhone: String): Observable<HttpResult<String>>

    /**
     * 忘记密码
     */
    @POST("base/forgetPassword")
    @FormUrlEncoded
    fun forgetPwd(@Field("authCode") authCode: String, @Field("password") pwd: String,
                  @Field("username") account: String): Observable<HttpResult<String>>

    /**
     * 获取附近房产信息
     */
    @POST("api/getInitProperty")
    @FormUrlEncoded
    fun defaultHouse(@Field("lonLat") lonLatStr: String): Observable<HttpResult<PropertyEntity>>

    /**
     * 所有基础数据
     */
    @POST("api/getAllData")
    @FormUrlEncoded
    fun getSimpleMaps(@Field("dataType") dataType: Int, @Field("pid") pId: String): Observable<HttpResult<MutableList<SimpleMapEntity>>>

    /**
     * 可查看房产
     */
    @POST("api/queryAccessibleHouses")
    @FormUrlEncoded
    fun queryAccessibleHouses(@Field("pageNum") pageNum: Int, @Field("size") size: Int): Observable<HttpResult<List<SimpleListEntity>>>

    /**
     * 工单
     * @param map
     */
    @POST("api/getHistoryRepair")
    @FormUrlEncoded
    fun queryRepairs(@FieldMap map: HashMap<String, String>): Observable<HttpResult<List<RepairEntity>>>

    /**
     * 工单(筛选查询)
     * @param map
     */
    @POST("api/searchForHistoryRepair")
    @FormUrlEncoded
    fun queryRepairsBySearch(@FieldMap map: HashMap<String, String>): Observable<HttpResult<List<RepairEntity>>>

    /**
     * 获取工单根据Id
     */
    @POST("api/getRepairInfo")
    @FormUrlEncoded
    fun queryRepairById(@Field("id") idStr: String, @Field("type") typeStr: Int): Observable<HttpResult<RepairEntity>>

    /**报表*/
    @POST("api/getReport")
    fun reportForm(): Observable<HttpResult<List<ReportFormEntity>>>

    /**报表内容*/
    @GET
    fun reportFormContent(@Url urlStr: String): Observable<HttpResult<String>>

    /**
     * 购卡续费
     */
    @POST("api/wxPayExpenditureAmount")
    @FormUrlEncoded
    fun paymentByWx(@Field("amount") feePrice: String, @Field("housesId") housesId: String, @Field("months") rechargeMonths: String):
            Observable<HttpResult<WxPayEntity>>

    /**
     * 购卡续费
     */
    @POST("api/aliPayExpenditureAmount")
    @FormUrlEncoded
    fun paymentBZfb(@Field("amount") feePrice: String, @Field("housesId") housesId: String, @Field("months") rechargeMonths: String):
            Observable<HttpResult<ZfbPayEntity>>

    /**
     * 报修受理
     */
    @POST("api/repairAccepted")
    fun repairSign(@Body requestBody: RequestBody): Observable<HttpResult<String>>

    /**维修*/
    @POST("api/repair")
    @FormUrlEncoded
    fun repair(@FieldMap map: HashMap<String, String>): Observable<HttpResult<String>>

    /**获取业主信息根据Id*/
    @POST("api/getDataByHousesId")
    @FormUrlEncoded
    fun queryOwnerById(@Field("housesId") housesIdStr: String): Observable<HttpResult<OwnerEntity>>

    /**获取所有费用项*/
    @POST("api/queryNoPayExpenditure")
    @FormUrlEncoded
    fun queryPayItems(@Field("chargesId") chargesIdStr: String?,
                      @Field("housesId") housesIdStr: String?): Observable<HttpResult<List<BillEntity>>>

    /**获取所有缴费项*/
    @POST("api/queryAllCharges")
    fun queryAllCharges(): Observable<HttpResult<List<ChargeEntity>>>

    /**订单二维码*/
    @POST("base/queryOrderCode")
    fun queryOrderCode(): Observable<HttpResult<String>>

    /**用户所属房产*/
    @POST("api/getDatasByUserId")
    fun queryProperties(): Observable<HttpResult<MutableList<PropertyEntity>>>

    /**
     * 获取所有设备类型
     */
    @POST("api/queryAllDeviceType")
    fun queryAllDeviceType(): Observable<HttpResult<List<DeviceTypeEntity>>>

    /**
     * 获取所有设备等级
     */
    @POST("api/queryAllDeviceGrade")
    fun queryAllDeviceGrade(): Observable<HttpResult<List<DeviceLevelEntity>>>

    /**
     * 获取所有维修等级
     */
    @POST("api/getAllRepairLevel")
    fun queryRepairLevel(): Observable<HttpResult<List<LevelEntity>>>

    /**
     * 查询字典表数据
     */
    @FormUrlEncoded
    @POST("api/getDataByPid")
    fun queryTypes(@Field("pid") pId: String): Observable<HttpResult<MutableList<TypeEntity>>>

    /**
     * 任务分配查询
     */
    @FormUrlEncoded
    @POST("api/queryAssignmentList")
    fun queryAssignmentList(@FieldMap map: HashMap<String, String>): Observable<HttpResult<List<TaskDispatchEntity>>>

    /**
     * 获取接收人
     * 获取分配用户
     */
    @POST("api/queryDistributionUser")
    fun queryDistributionUser(): Observable<HttpResult<List<ReceiverEntity>>>

    /**
     * 获取接收人
     */
    @FormUrlEncoded
    @POST("api/queryReceiveUser")
    fun queryReceiveUser(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<ReceiverEntity>>>

    /**
     * 分配任务
     */
    @FormUrlEncoded
    @POST("api/distribution")
    fun distribution(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<String>>

    /**
     * 我的任务审批查询
     */
    @FormUrlEncoded
    @POST("api/queryTaskReviewList")
    fun queryApprovals(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<ApprovalEntity>>>

    /**
     * 任务审核保存
     */
    @FormUrlEncoded
    @POST("api/saveTaskReview")
    fun saveTaskReview(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<JsonObject>>

    /**
     * 查询所有用户(员工)
     */
    @FormUrlEncoded
    @POST("api/queryAllUser")
    fun queryAllUser(@Field("taskId") taskId: String, @Field("type") type: String): Observable<HttpResult<List<UserEntity>>>

    /**
     * 查询所有用户(按条件)
     */
    @FormUrlEncoded
    @POST("api/queryAllUsers")
    fun queryAllUser(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<ReceiverEntity>>>

    /**
     * 我的任务查询
     */
    @FormUrlEncoded
    @POST("api/queryMyTask")
    fun queryMyTask(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<TaskForwardEntity>>>

    /**
     * 任务审核查询
     */
    @FormUrlEncoded
    @POST("api/queryTaskReview")
    fun queryTaskReview(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<TaskForwardEntity>>>

    /**
     * 保存任务审核数据
     */
    @FormUrlEncoded
    @POST("api/taskReviewData")
    fun taskReviewData(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<String>>

    /**
     * 查询审核数据
     */
    @FormUrlEncoded
    @POST("api/revokeTaskReviewData")
    fun revokeTaskReviewData(@Field("id") id: String, @Field("type") type: Int): Observable<HttpResult<JsonObject>>

    /**
     * 任务审核撤销
     */
    @FormUrlEncoded
    @POST("api/revokeTaskReview")
    fun revokeTaskReview(@Field("id") id: String, @Field("type") type: Int): Observable<HttpResult<String>>

    /**
     * 获取所有联系人
     */
    @POST("api/queryAllEmployee")
    fun getContactList(): Observable<HttpResult<List<Contact>>>

    /**
     * 验收当前待办任务查询
     */
    @FormUrlEncoded
    @POST("api/queryQualityRectificationList")
    fun queryQualityRectificationList(@Field("pageNum") page: Int, @Field("size") size: Int, @Field("state") state: Int?,
                                      @Field("propertyId") propertyId: String): Observable<HttpResult<List<QualityEntity>>>

    /**
     * 整改任务详情
     */
    @FormUrlEncoded
    @POST("api/queryQualityRectificationInfo")
    fun queryQualityRectificationInfo(@Field("id") id: String): Observable<HttpResult<QualityEntity>>

    /**
     * 验收历史查询
     */
    @FormUrlEncoded
    @POST("api/queryAcceptanceList")
    fun queryAcceptanceList(@Field("pageNum") page: Int, @Field("size") size: Int, @Field("state") state: Int?,
                            @Field("propertyId") propertyId: String): Observable<HttpResult<List<QualityEntity>>>

    /**
     * 验收详情
     */
    @FormUrlEncoded
    @POST("api/queryAcceptanceInfo")
    fun queryAcceptanceInfo(@Field("id") id: String): Observable<HttpResult<QualityEntity>>

    /**
     * 验收任务
     */
    @FormUrlEncoded
    @POST("api/acceptanceTask")
    fun acceptanceTask(@Field("id") id: String, @Field("result") result: Int): Observable<HttpResult<String>>

    /**
     * 巡检计划查询
     */
    @FormUrlEncoded
    @POST("api/queryInspectionPlan")
    fun queryInspectionPlan(@Field("pageNum") page: Int, @Field("size") size: Int,
                            @Field("propertyId") propertyId: String): Observable<HttpResult<List<QualityEntity>>>

    /**
     * 巡检任务查询
     */
    @FormUrlEncoded
    @POST("api/queryInspectionTask")
    fun queryInspectionTask(@Field("pageNum") page: Int, @Field("size") size: Int, @Field("state") state: Int?,
                            @Field("propertyId") propertyId: String): Observable<HttpResult<List<QualityEntity>>>

    /**
     * 修改巡检任务状态
     */
    @FormUrlEncoded
    @POST("api/updateInspectionTaskState")
    fun updateInspectionTaskState(@Field("id") id: String, @Field("state") state: Int): Observable<HttpResult<String>>

    /**
     * 获取所有待办（巡查任务）
     */
    @FormUrlEncoded
    @POST("api/queryAllToDoTask")
    fun queryAllToDoTask(@Field("propertyId") propertyId: String): Observable<HttpResult<List<PatrolInfoEntity>>>

    /**
     * 巡检任务情况查询
     */
    @FormUrlEncoded
    @POST("api/queryPatrolTaskListNum")
    fun queryPatrolTaskListNum(@Field("time") time: String): Observable<HttpResult<PatrolNumEntity>>

    /**
     * 巡更任务列表
     */
    @FormUrlEncoded
    @POST("api/queryPatrolTaskList")
    fun queryPatrolTaskList(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<PatrolEntity>>>

    /**
     * 巡更点检查项详情
     */
    @FormUrlEncoded
    @POST("api/queryPatrolTaskCheckItemInfo")
    fun queryPatrolTaskCheckItemInfo(@Field("patrolPositionId") patrolPositionId: String,
                                     @Field("patrolTaskId") patrolTaskId: String): Observable<HttpResult<PatrolCheckEntity>>

    /**
     * 执行巡查
     */
    @FormUrlEncoded
    @POST("api/performPatrol")
    fun performPatrol(@Field("id") id: String, @Field("result") result: String): Observable<HttpResult<Any>>

    /**
     * 巡检计划详情
     */
    @FormUrlEncoded
    @POST("api/queryInspectionPlanInfo")
    fun queryInspectionPlanInfo(@Field("id") id: String): Observable<HttpResult<QualityInfoEntity>>

    /**
     * 执行巡检任务
     */
    @FormUrlEncoded
    @POST("api/carryOutInspectionTask")
    fun carryOutInspectionTask(@Field("id") id: String, @Field("result") result: String): Observable<HttpResult<String>>

    /**
     * 巡检详情获取(巡检任务)
     */
    @FormUrlEncoded
    @POST("api/queryInspectionTaskInfo")
    fun queryInspectionTaskInfo(@Field("id") id: String): Observable<HttpResult<QualityInfoEntity>>

    /**
     * 修改整改任务状态
     */
    @FormUrlEncoded
    @POST("api/completeQualityRectification")
    fun completeQualityRectification(@Field("id") id: String, @Field("comment") comment: String,
                                     @Field("imgUrl") imgUrl: String): Observable<HttpResult<String>>

    /**
     * 获取三方单位
     */
    @FormUrlEncoded
    @POST("api/queryTripartiteUnit")
    fun queryTripartiteUnit(@Field("propertyId") id: String): Observable<HttpResult<List<ThirdCompany>>>

    /**
     * 任务安排
     */
    @FormUrlEncoded
    @POST("api/addQualityRectification")
    fun addQualityRectification(@Field("inspectionTaskId") id: String,
                                @Field("planTime") planTime: String,
                                @Field("propertyId") propertyId: String,
                                @Field("receiveUserId") receiveUserId: String,
                                @Field("verificationStandardIds") verificationStandardIds: String): Observable<HttpResult<String>>

    /**
     * 未完成数
     */
    @FormUrlEncoded
    @POST("api/getUpcomingTasksNum")
    fun queryUpcomingTaskNum(@Field("propertyId") propertyId: String): Observable<HttpResult<Int>>

    /**
     * 查询首页APP
     */
    @POST("api/queryUserApp")
    fun queryUserApp(): Observable<HttpResult<List<PermissionEntity>>>

    /**
     * APP版本更新
     */
    @FormUrlEncoded
    @POST("base/getNewVersion")
    fun queryAppVersion(@Field("type") type: Int): Observable<HttpResult<VersionEntity>>

    /**修改密码*/
    @FormUrlEncoded
    @POST("api/updatePassword")
    fun updatePassword(@Field("newpw") newpw: String, @Field("oldpw") oldpw: String): Observable<HttpResult<String>>

    /**修改个人信息*/
    @FormUrlEncoded
    @POST("api/updateUserInfo")
    fun updateProfile(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

    /**获取用户信息*/
    @FormUrlEncoded
    @POST("api/queryUserById")
    fun getUserInfo(@Field("id") id: String): Observable<HttpResult<JsonObject>>

    /**巡更设备扫码之后查询设备信息*/
    @FormUrlEncoded
    @POST("api/getDataByCode")
    fun queryDeviceByCode(@Field("code") code: String): Observable<HttpResult<DeviceBaseInfo>>

    /**巡更设备扫码之后查询设备信息*/
    @FormUrlEncoded
    @POST("api/queryDeviceInfo")
    fun queryDeviceInfo(@FieldMap codeRuleInfoMap: HashMap<String, String>): Observable<HttpResult<List<DeviceBaseInfo>>>

    /**巡更设备扫码之后查询设备信息*/
    @FormUrlEncoded
    @POST("api/queryDeviceInfo1")
    fun queryDeviceInfo1(@Field("code") code: String, @Field("propertyId") propertyId: String): Observable<HttpResult<DeviceBaseInfo>>

    /**巡更查询*/
    @FormUrlEncoded
    @POST("api/queryPatrolList")
    fun queryPatrolList(@FieldMap codeRuleInfoMap: HashMap<String, String>): Observable<HttpResult<List<RepairInfoEntity>>>

    /**查询离线设备*/
    @FormUrlEncoded
    @POST("api/queryOffLine")
    fun queryOffLine(@Field("propertyId") propertyId: String): Observable<HttpResult<List<DeviceBaseInfo>>>

    /**查询离线设备工单*/
    @FormUrlEncoded
    @POST("api/queryOffDeviceMaintenance")
    fun queryOffDeviceMaintenance(@Field("propertyId") propertyId: String): Observable<HttpResult<List<RepairInfoEntity>>>

    /**查询离线设备工单信息*/
    @FormUrlEncoded
    @POST("api/queryOffDeviceMaintenanceInfo")
    fun queryOffDeviceMaintenanceInfo(@Field("propertyId") propertyId: String): Observable<HttpResult<List<RepairDetailEntity>>>

    /**查询设备工单*/
    @FormUrlEncoded
    @POST("api/queryDeviceMaintenance")
    fun queryDeviceMaintenance(@FieldMap codeRuleInfoMap: HashMap<String, String>): Observable<HttpResult<List<RepairInfoEntity>>>

    /**查询设备工单信息*/
    @FormUrlEncoded
    @POST("api/queryDeviceMaintenanceInfo")
    fun queryDeviceMaintenanceInfo(@Field("taskId") taskId: String): Observable<HttpResult<List<RepairDetailEntity>>>

    /**查询支付宝二维码*/
    @FormUrlEncoded
    @POST("api/aliOwnerScanCodePay")
    fun aliOwnerScanCodePay(@Field("chargesId") chargesIds: String, @Field("housesId") housesId: String): Observable<HttpResult<String>>

    /**查询微信二维码*/
    @FormUrlEncoded
    @POST("api/wxOwnerScanCodePay")
    fun wxOwnerScanCodePay(@Field("chargesId") chargesIds: String, @Field("housesId") housesId: String): Observable<HttpResult<String>>

    /**投诉查询*/
    @FormUrlEncoded
    @POST("api/complaint/queryComplaintList")
    fun queryComplaintList(@Field("pageNum") page: Int, @Field("size") size: Int, @Field("propertyId") propertyId: String,
                           @Field("state") state: Int?, @Field("search") search: String?): Observable<HttpResult<List<Complain>>>

    /**投诉数量*/
    @FormUrlEncoded
    @POST("api/complaint/queryToDoQuantity")
    fun queryToDoQuantity(@Field("propertyId") propertyId: String): Observable<HttpResult<Int>>

    /**添加投诉*/
    @FormUrlEncoded
    @POST("api/complaint/addComplaint")
    fun addComplaint(@FieldMap map: HashMap<String, String>): Observable<HttpResult<JsonObject>>

    /**投诉详情*/
    @FormUrlEncoded
    @POST("api/complaint/queryComplaintInfo")
    fun queryComplaintInfo(@Field("id") id: String, @Field("type") type: String): Observable<HttpResult<Complain>>

    /**受理投诉*/
    @FormUrlEncoded
    @POST("api/complaint/examineComplaint")
    fun examineComplaint(@Field(("id")) id: String, @Field(("state")) state: Int): Observable<HttpResult<JsonObject>>

    /**完成投诉*/
    @FormUrlEncoded
    @POST("api/complaint/handleComplaint")
    fun handleComplaint(@Field("id") id: String, @Field("content") content: String, @Field("imgs") imgs: String?): Observable<HttpResult<JsonObject>>

    /**巡更点拍照定位*/
    @FormUrlEncoded
    @POST("api/uploadPosition")
    fun uploadPosition(@Field("patrolTaskId") id: String, @Field("lonlat") lonlat: String?): Observable<HttpResult<JsonObject>>

    /**拜访任务数量*/
    @FormUrlEncoded
    @POST("api/visit/queryVisitNum")
    fun queryVisitNum(@Field("propertyId") id: String): Observable<HttpResult<Int>>

    /**我的拜访*/
    @FormUrlEncoded
    @POST("api/visit/queryVisitList")
    fun queryVisitList(@Field("pageNum") page: Int, @Field("size") size: Int,
                       @Field("propertyId") propertyId: String, @Field("state") state: Int?, @Field("search") search: String?): Observable<HttpResult<List<VisitEntity>>>

    /**拜访任务详情*/
    @FormUrlEncoded
    @POST("api/visit/queryVisitInfo")
    fun queryVisitInfo(@Field("id") id: String, @Field("type") type: Int): Observable<HttpResult<VisitEntity>>

    /**完成拜访任务*/
    @FormUrlEncoded
    @POST("api/visit/visit")
    fun visit(@Field("audio") audio: String?, @Field("content") content: String?,
              @Field("id") id: String, @Field("imgs") imgs: String?, @Field("receiveId") receiveId: String?,
              @Field("receiveUserType") receiveUserType: Int?, @Field("rectification") rectification: Int,
              @Field("taskTime") taskTime: String?, @Field("visitImg") visitImg: String?): Observable<HttpResult<JsonObject>>

    /**修改拜访工单状态*/
    @FormUrlEncoded
    @POST("api/visit/examineVisitTask")
    fun examineVisitTask(@Field("id") id: String, @Field("state") state: Int): Observable<HttpResult<JsonObject>>

    /**整改*/
    @FormUrlEncoded
    @POST("api/visit/rectification")
    fun rectification(@Field("content") content: String, @Field("id") id: String, @Field("imgs") imgs: String?): Observable<HttpResult<JsonObject>>

    /**品质巡检数量*/
    @FormUrlEncoded
    @POST("api/getEachTasksNum")
    fun queryTaskNum(@Field("propertyId") id: String): Observable<HttpResult<TaskNumEntity>>

    /**我的任务数量*/
    @POST("api/queryMyTaskNum")
    fun queryMyTaskNum(): Observable<HttpResult<MyTaskNumEntity>>

    /**任务分配数量*/
    @FormUrlEncoded
    @POST("api/queryTaskAssignmentNum")
    fun queryTaskForwardNum(@Field("propertyId") propertyId: String): Observable<HttpResult<TaskForwardNumEntity>>

    /**巡更任务数量*/
    @FormUrlEncoded
    @POST("api/queryPatrolTaskNum")
    fun queryPatrolTaskNum(@Field("propertyId") propertyId: String): Observable<HttpResult<PatrolTaskNumEntity>>

    /**未读消息数量*/
    @POST("api/queryUserNewInformation")
    fun queryMsgUnreadNum(): Observable<HttpResult<UnreadEntity>>

    /**获取所有消息*/
    @FormUrlEncoded
    @POST("api/queryUserInformationList")
    fun queryMessages(@Field("pageNum") pageNum: Int, @Field("size") size: Int): Observable<HttpResult<List<MessageEntity>>>

    /**查询所有公告*/
    @FormUrlEncoded
    @POST("api/queryReleaseInformation")
    fun queryNotices(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<NoticeEntity>>>

    /**个人资料（账户信息）*/
    @FormUrlEncoded
    @POST("api/queryOwnerInfo")
    fun queryOwnerInfo(@Field("id") id: String): Observable<HttpResult<OwnerInfoEntity>>

    /**查询所有业主*/
    @FormUrlEncoded
    @POST("api/queryAllOwner")
    fun queryAllOwner(@FieldMap paramsMap: HashMap<String, String>): Observable<HttpResult<List<OwnerEntity>>>

    /**获取绑定信息（Strip）*/
    @FormUrlEncoded
    @POST("api/queryPositionInfo")
    fun queryPositionInfo(@Field("id") id: String): Observable<HttpResult<PositionInfo>>

    /**巡更任务详情*/
    @FormUrlEncoded
    @POST("api/queryPatrolTaskInfo")
    fun queryPatrolTaskInfo(@Field("id") id: String, @Field("state") state: String): Observable<HttpResult<PatrolInfoEntity>>

    /**获取拜访客户信息*/
    @FormUrlEncoded
    @POST("api/queryVisitors")
    fun queryVisitors(@Field("id") id: String): Observable<HttpResult<VisitorEntity>>

    /**获取拜访客户信息*/
    @FormUrlEncoded
    @POST("api/queryVisitorsInfo")
    fun queryVisitorsInfo(@Field("id") id: String): Observable<HttpResult<VisitorEntity>>

    /**
     * 受理拒绝申请（受理人）
     */
    @FormUrlEncoded
    @POST("api/examineRepair")
    fun examineRepair(@Field("examineRemarks")remarks: String, @Field("examineState")status: Int, @Field("id")ids: String): Observable<HttpResult<String>>

    /**
     * 查询历史查询次数
     */
    @FormUrlEncoded
    @POST("api/queryHistoryDataNum")
    fun queryHistoryDataNum(@Field("propertyId")idStr: String): Observable<HttpResult<VisitorUnreadEntity>>

    /**
     * 限制次数查询访客
     */
    @FormUrlEncoded
    @POST("api/queryHistoryData")
    fun queryHistoryData(@FieldMap params: HashMap<String,String>): Observable<HttpResult<List<VisitorListEntity>>>

    /**
     * 房屋信息
     */
    @FormUrlEncoded
    @POST("api/queryHousesInfo")
    fun queryHousesInfo(@Field("housesId")idStr:String): Observable<HttpResult<HouseDetailEntity>>

    /**访客开门*/
    @FormUrlEncoded
    @POST("api/visitorsOpenDoor")
    fun visitorsOpenDoor(@Field("id")idStr:String): Observable<HttpResult<String>>

}
