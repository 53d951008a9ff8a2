/*
 * Screen for filing a complaint about a house within the property passed in the intent. The user
 * picks a house in HousePickerActivity; its result stores houseId and starts an owner lookup, and
 * the owner's name and phone are filled in when the lookup returns. The user then picks a receiver
 * in DeviceRepairReceiverActivity, which sets receiverId and receiverType and shows the
 * planned-time row only for type "4". Commit checks the fields in a fixed order and sends them to
 * ComplainViewModel. Its observer opens the complaint list on success and closes this screen.
 */
package com.sysarel.ztemployee.ui.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.repair.DeviceRepairReceiverActivity
import com.sysarel.ztemployee.ui.viewmodel.ComplainViewModel

import kotlinx.android.synthetic.main.activity_complain.*

import org.jaaksi.pickerview.dialog.DefaultPickerDialog
import org.jaaksi.pickerview.picker.TimePicker
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 投诉 addComplaint
 */
class ComplainActivity : BaseActivity(){

    /**
     * Picker for the planned rectification time, limited to now through 2050-12-30; the chosen
     * date is written into tv_time.
     */
    protected var timePicker: DefaultPickerDialog? = null
    private var startTimePicker: DefaultPickerDialog? = null
    /**
     * Request codes used by onActivityResult to tell the house result from the receiver result.
     */
    private val requestPickHouseCode = 16
    private val requestPickReceiverCode = 17
    /**
     * Lazily read from the intent; it is null when the extra is absent, which the house-picker
     * branch checks before use.
     */
    private val property : PropertyEntity? by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    private val complainViewModel : ComplainViewModel by lazy {
        ViewModelProviders.of(this).get(ComplainViewModel::class.java)
    }
    /**
     * These three stay empty until onActivityResult fills them, and the commit branch rejects a
     * submission while houseId or receiverId is still empty.
     */
    private var houseId = ""
    private var receiverId = ""
    private var receiverType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        timePicker = PickerHelper.buildTimePicker(this, System.currentTimeMillis(), TimeHelper.parseTime("2050-12-30"),
                TimePicker.OnTimeSelectListener { _, date -> tv_time.text = TimeHelper.formatInviteTime2(date) },true)
        timePicker?.titleView?.text = "选择计划整改时间"
        // The lower bound is about three years back: 3*365*24*3600 = 94,608,000 fits in an Int,
        // and the trailing 1000L turns the product into the Long 94,608,000,000 ms, so it does not
        // overflow.
        startTimePicker = PickerHelper.buildTimePicker(this, System.currentTimeMillis() - 3 * 365 * 24 * 3600 * 1000L, System.currentTimeMillis(),
                TimePicker.OnTimeSelectListener { _, date -> tv_complain_time.text = TimeHelper.formatInviteTime2(date) })
        startTimePicker?.titleView?.text = "选择投诉时间"

        // Receives the result of queryOwnerById and closes the loading shown in onActivityResult;
        // on failure it shows the server message, or an empty toast when there is none.
        complainViewModel.ownerModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK){
                tv_custom_name.setText(it.data?.name)
                tv_custom_tel.setText(it.data?.phone)
            }else{
                Toast.makeText(this, it.msg?:"", Toast.LENGTH_SHORT).show()
            }
        })

        // After a successful submit it opens the list with index 1 and closes this screen, so back
        // navigation does not return to the filled form.
        complainViewModel.commitModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK){
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
                startActivity<ComplainListActivity>("property" to property,"index" to 1)
                finish()
            }else{
                Toast.makeText(this, it.msg?:"", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Dispatches clicks by view id.
     */
    fun onComplainViewClick(v:View){
        when(v.id){
            R.id.tv_time -> timePicker?.show()
            R.id.tv_complain_time -> startTimePicker?.show()
            R.id.tv_his -> startActivity<ComplainListActivity>("property" to property)
            R.id.tv_select_house -> {
                if (property != null){
                    startActivityForResult<HousePickerActivity>(requestPickHouseCode,
                            "data" to SimpleMapEntity(property!!.dataType,property!!.id,property!!.name,"",""))
                }else{
                    Toast.makeText(this, "请先选择楼盘", Toast.LENGTH_SHORT).show()
                }
            }
            // Uses the house title as the "house chosen" test; onActivityResult sets that title
            // together with houseId.
            R.id.tv_receiver -> {
                val title = tv_house_title.text
                if (title.isNotEmpty()){
                    startActivityForResult<DeviceRepairReceiverActivity>(requestPickReceiverCode,
                            "houseId" to houseId,"propertyId" to property!!.id,"dayOrNight" to true)
                }else{
                    Toast.makeText(this, "请先选择房屋", Toast.LENGTH_SHORT).show()
                }
            }
            // Fields are checked in order, and the first missing one shows its own toast and stops
            // the submit.
            R.id.tv_commit -> {
                if (houseId.isEmpty()){
                    Toast.makeText(this, "请选择房屋", Toast.LENGTH_SHORT).show()
                    return
                }
                val name = tv_custom_name.text.toString()
                if (name.isEmpty()){
                    Toast.makeText(this, "请填写客户姓名", Toast.LENGTH_SHORT).show()
                    return
                }
                val phone = tv_custom_tel.text.toString()
                if (phone.isEmpty()){
                    Toast.makeText(this, "请填写客户电话", Toast.LENGTH_SHORT).show()
                    return
                }
                val complainTime = tv_complain_time.text.toString()
                if (complainTime.isEmpty()){
                    Toast.makeText(this, "请选择投诉时间", Toast.LENGTH_SHORT).show()
                    return
                }
                val content = edt_content.text.toString()
                if (content.isEmpty()){
                    Toast.makeText(this, "请输入投诉内容", Toast.LENGTH_SHORT).show()
                    return
                }
                if (receiverId.isEmpty()){
                    Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show()
                    return
                }
                // The planned time is required only when receiverType is "4", which is also the
                // only case in which ll_time is visible.
                val day = tv_time.text.toString()
                if (receiverType == "4" && day.isEmpty()){
                    Toast.makeText(this, "请选择计划整改时间", Toast.LENGTH_SHORT).show()
                    return
                }
                showLoading()
                // ":00" is appended to each picked time string before sending. An empty planned
                // time is sent as "", and a missing property id is sent as "".
                complainViewModel.addComplaint(hashMapOf(
                        "content" to content,
                        "housesId" to houseId,
                        "owner" to name,
                        "phone" to phone,
                        "complaintTime" to complainTime+":00",
                        "planTime" to if (day.isEmpty()) "" else day+":00",
                        "propertyId" to (property?.id?:""),
                        "receiveId" to receiverId,
                        "receiveUserType" to receiverType))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK, or a result without a "data" extra, leaves the
        // current selection unchanged.
        if (requestCode == requestPickHouseCode){
            if (resultCode == Activity.RESULT_OK){
                val building = data?.getParcelableExtra<HouseInfoEntity>("data")
                if (building != null){
                    tv_house_title.text = building.buildingStr
                    houseId = building.data.id
                    // Loading stays on until the ownerModel observer receives the lookup result.
                    showLoading()
                    complainViewModel.queryOwnerById(building.data.id)
                }
            }
        }else if (requestCode == requestPickReceiverCode){
            if (resultCode == Activity.RESULT_OK){
                tv_receiver.text = data?.getStringExtra("name")
                receiverId = data?.getStringExtra("receiverId")?:""
                // typeId is read as an Int with default 0 and then stored as a string, so a
                // missing extra gives "0", and only an exact value of 4 matches the "4" checks.
                receiverType = (data?.getIntExtra("typeId",0)?:0).toString()
                // Hides the planned-time row again when a later receiver choice is not type 4,
                // although a previously picked value remains in tv_time.
                ll_time.visibility = if (receiverType == "4") View.VISIBLE else View.GONE
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_complain
    }
}
