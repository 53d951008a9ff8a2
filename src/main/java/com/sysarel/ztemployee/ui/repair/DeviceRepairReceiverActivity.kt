/*
 * Lets the user pick who receives a device repair request and returns that choice to the calling
 * screen. Checking a button in rg_type clears the current selection, sets typeId, shows or hides
 * the list and department group, then calls queryReceiverUser. The ViewModel's LiveData result
 * fills the adapter. Taps on list items edit adapter.checked, and onReceiverViewClick turns typeId
 * plus the checked entries into the result intent.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ReceiverAdapter
import com.sysarel.ztemployee.entity.ReceiverEntity
import com.sysarel.ztemployee.ui.viewmodel.ReceiverViewModel
import kotlinx.android.synthetic.main.activity_repair_receiver.*
import java.util.Calendar

/**
 * 设备维修接收人
 */
class DeviceRepairReceiverActivity : BaseActivity() {
    private val receiverViewModel by lazy { ViewModelProviders.of(this).get(ReceiverViewModel::class.java) }
    private val propertyId by lazy { intent.getStringExtra("propertyId") }

    //是否白天
    private val dayOrNight by lazy { intent.getBooleanExtra("dayOrNight", false) }
    private val adapter by lazy { ReceiverAdapter() }
    /**
     * Values 3 and 4 come from rb_apartment and rb_employee. typeId decides whether list taps
     * select one or many items, and it is sent as "type" in each query.
     */
    private var typeId = 2 //1为前台（白天）/监控室（夜间）, 2为部门
    /**
     * Only rg_department changes this. The default of 5 is the same value that rb_sort gives.
     */
    private var departmentId = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        ll_name.layoutManager = LinearLayoutManager(this)
        ll_name.adapter = adapter

        rb_foreground_monitor.visibility = View.GONE
        rb_apartment.visibility = View.GONE
        listOf(rb_table, rb_single, rb_group, rb_maintenance_group).forEach { it.visibility = View.GONE }
        if (dayOrNight) {
            // When dayOrNight is true and the hour is 8 through 21, for example 14:00, the
            // employee option is hidden. At 22:00 or 07:00 it stays visible.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) in 8..21) //昼间
                rb_employee.visibility = View.GONE
        }
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.data
            // Department mode toggles the tapped item, so several receivers can be picked. Every
            // other type keeps only the last item tapped.
            if (typeId == 2) { //部门
                if (adapter.checked.contains(data[position]))
                    adapter.checked.remove(data[position])
                else
                    adapter.checked.add(data[position])
            } else {
                adapter.checked.clear()
                adapter.checked.add(data[position])
            }
            // A full refresh is needed because in single mode one tap can uncheck one row and
            // check another.
            adapter.notifyDataSetChanged()
        }

        rg_type.setOnCheckedChangeListener { _, checkedId ->
            adapter.checked.clear()
            // An unknown id keeps the current typeId, but the list is still queried again.
            typeId = when (checkedId) {
                R.id.rb_foreground_monitor -> {
                    // Type 1 puts in a fixed receiver with id "0" and hides the list, so
                    // confirming needs no tap.
                    adapter.checked.add(ReceiverEntity("0", "前台（白天）/监控室（夜间）"))
                    ll_receiver.visibility = View.GONE
                    rg_department.visibility = View.GONE
                    1
                }
                R.id.rb_department -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.GONE
                    2
                }
                R.id.rb_apartment -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.GONE
                    3
                }
                R.id.rb_employee -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.VISIBLE
                    4
                }
                else -> typeId
            }
            queryReceiverUser()
        }
        // Changing the department keeps typeId as it is and only queries again with the new
        // departmentId.
        rg_department.setOnCheckedChangeListener { _, checkedId ->
            departmentId = when (checkedId) {
                R.id.rb_environment -> 6
                R.id.rb_project -> 4
                R.id.rb_sort -> 5
                else -> 7
            }
            queryReceiverUser()
        }
        // Each result hides the loading that queryReceiverUser showed. On failure the old list
        // data stays in place.
        receiverViewModel.receiverModel.observe(this, { result ->
            dismissLoading()
            if (result.status == Constants.RESPONSE_OK) adapter.setNewData(result.data)
            else Toast.makeText(this, result.msg ?: "", Toast.LENGTH_SHORT).show()
        })
        // This is set after the listeners are attached, so it fires the rg_type listener and runs
        // the first query with type 2.
        rb_department.isChecked = true
    }

    fun onReceiverViewClick(v: View) {
        if (typeId != 1 && adapter.checked.isEmpty()) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show()
        } else {
            // The extras go onto the intent that started this screen. For example, picked ids "3"
            // and "8" give receiverId "3,8", with names joined in the same order.
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("typeId", typeId)
                    .putExtra("receiverId", adapter.checked.joinToString(",") { it.id })
                    .putExtra("name", adapter.checked.joinToString(",") { it.name })
            )
            finish()
        }
    }

    private fun queryReceiverUser() {
        showLoading()
        // housesId is always "0". propertyId is passed exactly as it arrived in the extra.
        receiverViewModel.queryReceiveUser(
            hashMapOf(
                "type" to typeId.toString(),
                "propertyId" to propertyId, "housesId" to "0",
                "departmentId" to departmentId.toString()
            )
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_repair_receiver
}
