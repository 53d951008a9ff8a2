/*
 * Lists the doors of one property and opens QrOpenDoorActivity for the door the user taps. A pull
 * or automatic refresh asks DoorViewModel for the list by propertyId, and the doorListModel
 * observer fills the adapter. A tap stores the door in itemDoor, shows a loading dialog and
 * requests its QR open-door code. The qrOpenDoorModel observer then closes the dialog and either
 * starts the QR screen with the code, door and property name or toasts the server message.
 */
package com.sysarel.zhongtian.ui.door

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.luck.picture.lib.tools.ToastUtils
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.DoorListAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.DoorViewModel
import kotlinx.android.synthetic.main.activity_door_list.*
import org.jetbrains.anko.startActivity

class DoorListActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_door_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        simpleToolbar.setNavigationOnClickListener { finish() }

        project_name.text = String.format("当前项目：%s", propertyName)
        rv_door.layoutManager = LinearLayoutManager(this)
        rv_door.adapter = doorAdapter

        // Ends the refresh spinner on every response; a failed status or null data keeps the rows
        // already shown.
        viewModel.doorListModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.let { it1 -> doorAdapter.setNewData(it1) }
            }
        })


        smartRefreshLayout.setOnRefreshListener {
            viewModel.queryDoorListModel(propertyId)
        }

        // Runs after the refresh listener is set, so this first load goes through
        // queryDoorListModel like a manual pull.
        smartRefreshLayout.autoRefresh()

        doorAdapter.setOnItemClickListener { adapter, view, position ->
            itemDoor = doorAdapter.data[position]

            showLoading()
            viewModel.queryQrOpenDoorModel(itemDoor?.id!!)

        }


        // itemDoor carries the tapped door into this later callback, since the response itself
        // only holds the door code.
        viewModel.qrOpenDoorModel.observe(this, Observer {
            dismissLoading()
            it?.let { it1 ->
                if (it1.status == Constants.RESPONSE_OK){
                    startActivity<QrOpenDoorActivity>("door_code" to it1.data?.door_code,"door" to itemDoor,"propertyName" to propertyName)
                }else{
                    ToastUtils.s(this, it1.msg)
                }
            }
        })
    }


    /**
     * Both extras must be set by the caller; a missing one throws on first use in onCreate.
     */
    private val propertyName by lazy { intent.getStringExtra("propertyName")!! }
    private val propertyId by lazy { intent.getStringExtra("propertyId")!! }
    private val viewModel by lazy { ViewModelProviders.of(this).get(DoorViewModel::class.java) }
    private val doorAdapter by lazy { DoorListAdapter() }
    private var itemDoor : Door? = null
}
