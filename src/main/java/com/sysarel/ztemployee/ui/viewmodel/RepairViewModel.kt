/*
 * Exposes repair data to the UI as LiveData. One method loads local drafts from the database. The
 * others call the employee service reached through EmployeeApp.instance and pass the Observable to
 * request with a SimpleSubscriber whose callback stores the whole HttpResult in the LiveData
 * paired with that method. Each LiveData is created lazily on first access and then reused, so a
 * caller may observe it before or after starting its method. The methods do not depend on one
 * another, and a later result replaces the earlier value in the same LiveData.
 */
package com.sysarel.ztemployee.ui.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RequestBodyFactory
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.DraftEntity
import com.sysarel.ztemployee.entity.LevelEntity
import com.sysarel.ztemployee.entity.OwnerEntity
import com.sysarel.ztemployee.entity.RepairEntity
import com.sysarel.ztemployee.entity.ThirdCompany
import com.sysarel.ztemployee.extension.getDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

/**
 * Each query follows the same pattern: a lazy LiveData and a method that starts the request
 * and writes its result.
 */
class RepairViewModel : ZTViewModel() {

    /**
     * Holds the latest draft list read from the local database; only queryDraft writes it.
     */
    val draftModel by lazy {
        MutableLiveData<List<DraftEntity>>()
    }

    /**
     *  查询本地草稿
     */
    fun queryDraft(context: Context) {
        // The emitted item only starts the chain: map ignores it and returns the query result, so
        // the database read runs on the io scheduler instead of the caller's thread.
        Observable.just("")
            .map {
                context.getDatabase()
                    .queryDraft()
            }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Registers the subscription in the inherited disposables collection as soon as it
                // starts, before the database read completes.
                disposables.add(it)
            }.subscribe {
                // Setting value directly is allowed here because observeOn moved delivery to the
                // main thread, and LiveData.setValue must run on the main thread.
                draftModel.value = it
            }
    }

    val repairsModel by lazy {
        MutableLiveData<HttpResult<List<RepairEntity>>>()
    }

    /**
     *  查询维修列表
     *  @param params 参数
     */
    fun queryRepairs(params: HashMap<String, String>) {
        // A missing or empty "condition" entry loads the full list. A value such as "pump" sends
        // the same params map, unchanged, to the search endpoint instead.
        val observable = if (params["condition"].isNullOrEmpty()) {
            // 查找全部
            EmployeeApp.instance.employeeService.queryRepairs(params)
        } else {
            // 搜索
            EmployeeApp.instance.employeeService.queryRepairsBySearch(params)
        }

        val subscriber: SimpleSubscriber<List<RepairEntity>> = SimpleSubscriber()
        subscriber.callback {
            // The callback receives the HttpResult wrapper rather than the bare list, so observers
            // get the wrapper exactly as the subscriber delivers it.
            repairsModel.value = it
        }

        request(observable, subscriber)
    }

    val ownerModel by lazy {
        MutableLiveData<HttpResult<OwnerEntity>>()
    }

    /**
     * 根据业主编号查询业主信息
     * @param id 业主编号
     */
    fun queryOwnerById(id: String) {
        val observable = EmployeeApp.instance.employeeService.queryOwnerById(id)
        val subscriber: SimpleSubscriber<OwnerEntity> = SimpleSubscriber()
        subscriber.callback {
            ownerModel.value = it
        }
        request(observable, subscriber)
    }

    val levelModel by lazy {
        MutableLiveData<HttpResult<List<LevelEntity>>>()
    }

    /**
     *  查询维修级别
     */
    fun queryRepairLevels() {
        val observable = EmployeeApp.instance.employeeService.queryRepairLevel()
        val subscriber: SimpleSubscriber<List<LevelEntity>> = SimpleSubscriber()
        subscriber.callback {
            levelModel.value = it
        }
        request(observable, subscriber)
    }

    val repairModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * 报修
     * @param params 参数
     */
    fun repair(params: HashMap<String, String>) {
        val observable = EmployeeApp.instance.employeeService.repair(params)
        val subscriber: SimpleSubscriber<String> = SimpleSubscriber()

        subscriber.callback {
            repairModel.value = it
        }
        request(observable, subscriber)
    }

    val repairInfoModel by lazy {
        MutableLiveData<HttpResult<RepairEntity>>()
    }

    /**
     *  根据维修编号查询维修信息
     *  @param id 维修编号
     */
    fun queryRepairById(id: String, type: Int) {
        // type is forwarded unchanged to the service and does not select a different endpoint
        // here.
        val observable = EmployeeApp.instance.employeeService.queryRepairById(id, type)
        val subscriber = SimpleSubscriber<RepairEntity>()
        subscriber.callback {
            repairInfoModel.value = it
        }
        request(observable, subscriber)
    }

    val thirdCompanyModel by lazy {
        MutableLiveData<HttpResult<List<ThirdCompany>>>()
    }

    /**
     * This is kept separate from repairModel, signModel and reviewModel even though all four carry
     * HttpResult<String>, so an observer can tell which action finished.
     */
    val modifyRepairStatusModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    fun queryTripartiteUnit(id: String) {
        // The result is written to thirdCompanyModel.
        val observable = EmployeeApp.instance.employeeService.queryTripartiteUnit(id)
        val subscriber = SimpleSubscriber<List<ThirdCompany>>()
        subscriber.callback {
            thirdCompanyModel.value = it
        }
        request(observable, subscriber)
    }

    /**
     * 修改维修记录状态
     * @param id 维修编号
     * @param type 类型
     * @param completeContent 维修完成内容
     * @param completeImageList 图片集合
     */
    fun modifyRepairStatus(
        id: String,
        type: String,
        completeContent: String,
        completeImageList: String,
        thirdName: String,
        thirdId: String,
        thirdPhone: String
    ) {
        // The seven arguments are passed positionally in declared order. Because all of them are
        // Strings, swapping two of them still compiles and sends the values under the wrong
        // fields.
        val observable = EmployeeApp.instance.employeeService.modifyRepairStatus(
            id,
            type,
            completeContent,
            completeImageList,
            thirdName,
            thirdId,
            thirdPhone
        )
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            modifyRepairStatusModel.value = it
        }
        request(observable, subscriber)
    }

    val signModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * 修改报修单签字
     * @param id 维修编号
     * @param signPath 签字
     * @param completeContent 维修完成内容
     * @param completeImageList 图片集合
     */
    fun repairSign(
        id: String,
        signPath: String,
        completeContent: String,
        completeImageList: String,
        thirdName: String,
        thirdId: String,
        thirdPhone: String
    ) {
        // The map keys differ from the parameter names: completeContent is sent as "content" and
        // completeImageList as "img". The name "file" and signPath are passed to
        // RequestBodyFactory.createUploadBody alongside the map.
        val params: RequestBody = RequestBodyFactory.createUploadBody(
            hashMapOf(
                "id" to id,
                "content" to completeContent,
                "img" to completeImageList,
                "thirdName" to thirdName,
                "thirdId" to thirdId,
                "thirdPhone" to thirdPhone
            ),
            "file",
            signPath
        )
        val observable = EmployeeApp.instance.employeeService.repairSign(params)
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            signModel.value = it
        }
        request(observable, subscriber)
    }

    val reviewModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    /**
     * 审核报修单
     * @param id 维修编号
     * @param examineRemarks 审核意见
     * @param examineState 审核状态
     */
    fun examineRepair(id: String, examineRemarks: String, examineState: Int) {
        // Named arguments map examineRemarks to remarks, examineState to status and id to ids, so
        // this call does not depend on the order of the service's parameters.
        val observable = EmployeeApp.instance.employeeService.examineRepair(
            remarks = examineRemarks, status = examineState, ids = id
        )
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            reviewModel.value = it
        }
        request(observable, subscriber)
    }
}
