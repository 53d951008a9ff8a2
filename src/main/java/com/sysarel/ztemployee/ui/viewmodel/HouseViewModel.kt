/*
 * Loads property lists, parent-keyed simple maps, type lists and house details, publishing each
 * reply in its own LiveData for screens to observe. Every method gets the employee service from
 * the application instance, builds an observable, and attaches a SimpleSubscriber whose callback
 * stores the HttpResult. It then passes both to the base class's request.
 */
package com.sysarel.ztemployee.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztemployee.app.EmployeeApp
import com.sysarel.ztemployee.entity.HouseDetailEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TypeEntity

/**
 * 房屋信息、类型
 */
class HouseViewModel : BaseViewModel(){
    /**
     * All four fields are created lazily on first read, whether by an observer or by a callback,
     * and each holds only the most recent reply of its call.
     */
    val propertiesModel by lazy { MutableLiveData<HttpResult<MutableList<PropertyEntity>>>()  }
    val simpleMapModel by lazy { MutableLiveData<HttpResult<MutableList<SimpleMapEntity>>>()  }
    val typeModel by lazy { MutableLiveData<HttpResult<MutableList<TypeEntity>>>()  }
    val houseInfoModel by lazy { MutableLiveData<HttpResult<HouseDetailEntity>>()  }

    /**
     * 查询物业
     */
    fun queryProperties(){

        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryProperties()

        val subscriber = SimpleSubscriber<MutableList<PropertyEntity>>()
        subscriber.callback {
            propertiesModel.value = it
        }
        request(observable,subscriber)

    }

    /**
     * dataType and pid are forwarded unchanged to getSimpleMaps. Replies for different parents all
     * land in simpleMapModel, so an observer cannot tell which pid a list belongs to without
     * tracking it itself.
     */
    fun getSimpleMapByParent(dataType:Int,pid: String){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.getSimpleMaps(dataType,pid)
        val subscriber = SimpleSubscriber<MutableList<SimpleMapEntity>>()
        subscriber.callback {
            simpleMapModel.value = it
        }
        request(observable,subscriber)
    }

    /**
     * Calls the service's queryTypes with pid alone, and the returned list replaces typeModel's
     * value.
     */
    fun queryRepairTypes(pid: String){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryTypes(pid)
        val subscriber = SimpleSubscriber<MutableList<TypeEntity>>()
        subscriber.callback {
            typeModel.value = it
        }
        request(observable,subscriber)
    }

    /**
     * The reply for each houseId overwrites houseInfoModel, so loading a second house replaces the
     * first one's details.
     */
    fun queryHousesInfo(houseId:String){
        val employeeService = EmployeeApp.instance.getEmployeeService()
        val observable = employeeService.queryHousesInfo(houseId)
        val subscriber = SimpleSubscriber<HouseDetailEntity>()
        subscriber.callback {
            houseInfoModel.value = it
        }
        request(observable,subscriber)
    }
}
