/*
 * Displays one patrol record passed in the intent: its time, its content text and a list of its
 * check items, with the toolbar closing the screen. When the record extra is missing, nothing
 * beyond the toolbar is set up. Tapping a child view in the list opens ImageViewerActivity with a
 * copy of the adapter's data and the tapped position.
 */
package com.sysarel.ztemployee.ui.task

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jiguang.dy.Protocol
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.TaskDetailsAdapter
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.ui.activity.ImageViewerActivity
import com.sysarel.ztemployee.ui.viewmodel.TaskForwardViewModel
import org.jetbrains.anko.startActivity

class TaskDetailsActivity : BaseActivity() {

    private val viewModel: TaskForwardViewModel by lazy {
        ViewModelProviders.of(this).get(TaskForwardViewModel::class.java)
    }

    /**
     * Null when the intent carries no "taskDetails" extra.
     */
    private val taskDetails: PatrolInfoEntity.PatrolSituation? by lazy {
        intent.getParcelableExtra<PatrolInfoEntity.PatrolSituation>("taskDetails")
    }

    override fun getLayoutResId(): Int = R.layout.activity_task_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }
        taskDetails?.let {
            findViewById<TextView>(R.id.tv_time).text = "巡逻时间：${it.info?.time}"
            findViewById<TextView>(R.id.edt_content).text = it.info?.content
            val rvItems = findViewById<RecyclerView>(R.id.rv_items)
            rvItems.layoutManager = LinearLayoutManager(Protocol.mContext)
            rvItems.isNestedScrollingEnabled = false
            // A null info or checkItem gives an empty list, so the adapter shows no rows.
            val data = it.info?.checkItem ?: emptyList()
            val adapter = TaskDetailsAdapter(data)
            adapter.setOnItemChildClickListener { ada, view, i ->
                val list = ArrayList<String>()
                // Copied into a fresh ArrayList, so the list passed on as the "data" extra is
                // separate from the adapter's own list.
                list.addAll(ada.data as ArrayList<String>)
                startActivity<ImageViewerActivity>("data" to list, "index" to i)
            }
            rvItems.adapter = adapter
        }
    }
}
