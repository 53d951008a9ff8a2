/*
 * Lets the user choose who receives an indoor repair request and returns that choice to the
 * calling screen. Picking a receiver type in one radio group clears the current selection and asks
 * ReceiverViewModel for matching people. Only type 4 shows a second radio group for choosing a
 * department. Query results arrive through observed LiveData and refill ReceiverAdapter, whose
 * checked list holds the selection. The confirm handler packs the type, ids and names into the
 * result intent.
 */
package com.sysarel.ztemployee.ui.repair

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.ReceiverAdapter
import com.sysarel.ztemployee.entity.ReceiverEntity
import com.sysarel.ztemployee.ui.viewmodel.ReceiverViewModel
import kotlinx.android.synthetic.main.activity_repair_receiver.*

/**
 * 室内报修分配
 */
class IndoorRepairReceiverActivity : BaseActivity() {
    private val receiverViewModel by lazy { ViewModelProviders.of(this).get(ReceiverViewModel::class.java) }
    private val houseId by lazy { intent.getStringExtra("houseId") }
    private val propertyId by lazy { intent.getStringExtra("propertyId") }
    private val adapter by lazy { ReceiverAdapter() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_repair_receiver
    }

    // Receiver type sent as "type"; only type 2 allows selecting several receivers
    private var typeId = 1
    // Department code sent with every query, not only for type 4; the default 5 is the same code
    // rb_sort maps to.
    private var departmentId = 5
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        ll_name.layoutManager = LinearLayoutManager(this)
        ll_name.adapter = adapter
        listOf(rb_foreground_monitor, rb_department, rb_apartment, rb_employee).forEach { it.visibility = View.GONE }
        // Preselects the front-desk entry with id "0" for the initial type 1, so confirming at
        // once returns it.
        adapter.checked.add(ReceiverEntity("0", "前台（白天）/监控室（夜间）"))
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.let {
                // Type 2 toggles membership, while every other type replaces the selection, so
                // checked never holds more than one entry outside type 2.
                if (typeId == 2) {
                    if (adapter.checked.contains(it[position]))
                        adapter.checked.remove(it[position])
                    else
                        adapter.checked.add(it[position])
                } else {
                    adapter.checked.clear()
                    adapter.checked.add(it[position])
                }
                adapter.notifyDataSetChanged()
            }
        }
        rg_type.setOnCheckedChangeListener { group, checkedId ->
            adapter.checked.clear()
            // Buttons map to types as rb_table 1, rb_single 2, rb_group 3 and rb_maintenance_group
            // 4. Because the selection was cleared just above, rb_table must add the default entry
            // back.
            when (checkedId) {
                R.id.rb_group -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.GONE
                    typeId = 3
                }

                R.id.rb_single -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.GONE
                    typeId = 2
                }

                R.id.rb_maintenance_group -> {
                    ll_receiver.visibility = View.VISIBLE
                    rg_department.visibility = View.VISIBLE
                    typeId = 4
                }

                R.id.rb_table -> {
                    adapter.checked.add(ReceiverEntity("0", "前台（白天）/监控室（夜间）"))
                    ll_receiver.visibility = View.GONE
                    rg_department.visibility = View.GONE
                    typeId = 1
                }
            }
            // Queries on every type change, including type 1, where the list stays hidden.
            queryReceiverUser()
        }
        rg_department.setOnCheckedChangeListener { _, checkId ->
            departmentId = when (checkId) {
                R.id.rb_project -> 4
                R.id.rb_sort -> 5
                R.id.rb_environment -> 6
                else -> 7
            }
            queryReceiverUser()
        }
        receiverViewModel.receiverModel.observe(this, Observer {
            // Balances showLoading in queryReceiverUser; on failure the previous list stays shown.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                adapter.setNewData(it.data)
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun onReceiverViewClick(v: View) {
        // Type 1 is exempt from this check because it relies on the preselected default entry.
        if (typeId != 1 && adapter.checked.isEmpty()) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show()
            return
        }
        // Reuses the incoming intent, so its houseId and propertyId extras also go back. For
        // example, checked entries with ids "12" and "15" give receiverId "12,15", with names
        // joined in the same order.
        setResult(RESULT_OK, intent
                .putExtra("typeId", typeId)
                .putExtra("receiverId", adapter.checked.joinToString(",") { it.id })
                .putExtra("name", adapter.checked.joinToString(",") { it.name }))
        finish()
    }


    private fun queryReceiverUser() {
        showLoading()
        // typeId and departmentId are sent as strings, alongside the ids read from the launching
        // intent.
        receiverViewModel.queryReceiveUser(hashMapOf("type" to typeId.toString(), "propertyId" to propertyId, "housesId" to houseId, "departmentId" to departmentId.toString()))
    }

}
