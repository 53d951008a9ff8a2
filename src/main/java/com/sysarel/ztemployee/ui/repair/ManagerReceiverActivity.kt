/*
 * Lets the user pick receivers for a property and hands them back to the calling screen. onCreate
 * wires the list, row toggling and an observer on ReceiverViewModel, then starts the query. The
 * adapter's checked collection holds the selection that onReceiverViewClick validates and returns.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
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
import com.sysarel.ztemployee.ui.viewmodel.ReceiverViewModel
import kotlinx.android.synthetic.main.activity_public_repair_receiver.*

class ManagerReceiverActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_public_repair_receiver
    private val receiverViewModel: ReceiverViewModel by lazy {
        ViewModelProviders.of(this).get(ReceiverViewModel::class.java)
    }
    private val propertyId by lazy {
        intent.getStringExtra("propertyId")
    }
    private val adapter: ReceiverAdapter by lazy {
        ReceiverAdapter()
    }
    private var departmentId = 0
    // Sent as the type query parameter and returned to the caller; only typeId 1 may return an
    // empty selection.
    private var typeId = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        intent.getStringExtra("title")?.let {
            if (it.isNotEmpty())
                simpleToolbar.setText(it)
        }
        ll_name.layoutManager = LinearLayoutManager(this)
        ll_name.adapter = adapter
        // A tap toggles the row's item in the checked selection, then every row is redrawn so each
        // shows its current state.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.checked.contains(adapter.data[position])) {
                adapter.checked.remove(adapter.data[position])
            } else {
                adapter.checked.add(adapter.data[position])
            }
            adapter.notifyDataSetChanged()
        }
        receiverViewModel.receiverModel.observe(this, Observer {
            // Dismissed before the status check so the spinner ends on failure as well as success.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                adapter.setNewData(it.data)
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        queryReceiverUser()
    }

    fun onReceiverViewClick(v: View) {
        if (typeId != 1 && adapter.checked.isEmpty()) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show()
            return
        }
        // Written onto this screen's own launch intent, so the caller's extras come back too. Ids
        // and names are joined in matching order, e.g. ids 3 and 7 give "3,7".
        setResult(Activity.RESULT_OK, intent.putExtra("typeId", typeId.toInt())
                .putExtra("receiverId", adapter.checked.joinToString(",") { it.id })
                .putExtra("name",adapter.checked.joinToString(",") { it.name }))
        finish()
    }

    private fun queryReceiverUser() {
        showLoading()
        // housesId is always "0", and the numeric fields go as strings.
        receiverViewModel.queryReceiveUser(hashMapOf(
                "type" to typeId.toString(),
                "propertyId" to propertyId,
                "housesId" to "0",
                "departmentId" to departmentId.toString()
        ))
    }
}
