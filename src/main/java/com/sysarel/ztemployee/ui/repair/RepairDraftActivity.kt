/*
 * Lists saved repair drafts from RepairViewModel and reopens a tapped draft in the repair screen
 * for its type, expecting a result. currentPos ties the tap to that result: when the opened screen
 * returns RESULT_OK, the draft at that position is dropped from the list.
 */
package com.sysarel.ztemployee.ui.repair

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.RepairDraftAdapter
import com.sysarel.ztemployee.ui.viewmodel.RepairViewModel
import kotlinx.android.synthetic.main.activity_repair_draft.*
import org.jetbrains.anko.startActivityForResult

class RepairDraftActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_repair_draft
    private val repairDraftAdapter: RepairDraftAdapter by lazy {
        RepairDraftAdapter()
    }
    private val draftViewModel: RepairViewModel by lazy {
        ViewModelProviders.of(this).get(RepairViewModel::class.java)
    }
    private val requestDraftCode = 1
    /**
     * Row last tapped, read back in onActivityResult.
     */
    private var currentPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_drafts.adapter = repairDraftAdapter
        rv_drafts.layoutManager = LinearLayoutManager(this)
        repairDraftAdapter.setOnItemClickListener { adapter, view, position ->
            currentPos = position
            repairDraftAdapter.data[position].apply {
                // Types 1, 2 and 3 pick the indoor, public and device screens, and any other type
                // opens nothing. The draft item itself is sent as the "draft" extra.
                when (type) {
                    1L -> {
                        startActivityForResult<RepairIndoorActivity>(requestDraftCode, "draft" to this)
                    }
                    2L -> {
                        startActivityForResult<RepairPublicActivity>(requestDraftCode, "draft" to this)
                    }
                    3L -> {
                        startActivityForResult<RepairDeviceActivity>(requestDraftCode, "draft" to this)
                    }
                }
            }
        }
        draftViewModel.draftModel.observe(this, Observer {
            repairDraftAdapter.setNewData(it)
        })
        // Loads the drafts, and the observer above fills the adapter with each result.
        draftViewModel.queryDraft(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestDraftCode && resultCode == Activity.RESULT_OK) {
            // Removes by stored position, so it assumes the list has not changed since the tap.
            repairDraftAdapter.remove(currentPos)
        }
    }
}
