/*
 * Shows tasks in tabbed pages of TaskForwardFragment, with filter chips, a search box and a manage
 * toggle when isFilter is true, or a reduced "my tasks" screen otherwise. onCreate fills the
 * public repairFilter from intent extras and the chip selections, builds the pager and tab custom
 * views, and has view model observers write counts into tab badges. reload() and the local
 * "action_task_forward_change" broadcast re-run lazyLoad only on pages that already loaded data.
 * queryTask, run in onCreate and on each resume, looks up a stored patrol task, and the view
 * model's answer decides whether tv_number stays visible.
 */
package com.sysarel.ztemployee.ui.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.RepairFilter
import com.sysarel.ztemployee.extension.database
import com.sysarel.ztemployee.extension.getUser
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.viewmodel.TaskForwardViewModel

import kotlinx.android.synthetic.main.activity_task_forward.*
import org.jetbrains.anko.startActivity

/**
 * 发起任务
 */
class TaskForwardActivity : BaseActivity() {

    /**
     * Set only when the patrol lookup returns a non-empty id with state 1; sent as the "patrol"
     * extra to TaskInvokeActivity.
     */
    private var historyInfoEntity: PatrolInfoEntity? = null

    // Selected task type filters, keyed by filter position
    private val types = SparseArray<String>()

    /**
     * Joined into repairFilter.sources the same way types is joined.
     */
    private val sources = SparseArray<String>()

    /**
     * Order matches the tab titles, so tab index i is fragments[i].
     */
    private val fragments = arrayListOf<TaskForwardFragment>()

    /**
     * status and property come from the intent, while types, sources and search come from the UI
     * controls.
     */
    val repairFilter = RepairFilter()

    /**
     * Assigned in onCreate before it is registered, and unregistered in onDestroy.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Defaults to true when the extra is absent, which gives the full filter layout.
     */
    private val isFilter by lazy {
        intent.getBooleanExtra("isFilter", true)
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskForwardViewModel::class.java)
    }

    private val property by lazy {
        intent.getParcelableExtra<PropertyEntity>("property")
    }
    /**
     * Stays "" until queryTask finds a stored task for the current user.
     */
    private var taskId = ""

    override fun getLayoutResId(): Int = R.layout.activity_task_forward

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        // Non-filter mode hides search, manage and chips and restyles the toolbar as a plain
        // back-titled page.
        if (!isFilter) {
            edt_search.visibility = View.GONE
            tv_manage.visibility = View.GONE
            ll_filter.visibility = View.GONE
            simpleToolbar.setDividerColor(ContextCompat.getColor(this, R.color.colorDivider))
            simpleToolbar.setNavigationIcon(R.mipmap.back)
            simpleToolbar.setText("我的任务")
        }

        repairFilter.status = intent.getStringExtra("status")
        repairFilter.property = property
        // No chip has been toggled yet, so types and sources come out as "" here.
        buildRepairFilter()

        var array: Array<String>
        // The argument passed per tab is -1, 4, 0, 1 for tabs 0 to 3 in filter mode, and -1, 1, 2,
        // 3, 4 for tabs 0 to 4 otherwise.
        if (isFilter) {
            tab_task.tabMode = TabLayout.MODE_FIXED
            array = resources.getStringArray(R.array.task_forward_titles)
            for ((i, s) in array.withIndex()) {
                when (i) {
                    0 -> {
                        fragments.add(TaskForwardFragment.newInstance(-1, isFilter))
                    }
                    1 -> {
                        fragments.add(TaskForwardFragment.newInstance(4, isFilter))
                    }
                    2 -> {
                        fragments.add(TaskForwardFragment.newInstance(0, isFilter))
                    }
                    3 -> {
                        fragments.add(TaskForwardFragment.newInstance(1, isFilter))
                    }
                }
            }
        } else {
            array = resources.getStringArray(R.array.my_task_forward_titles)
            for ((i, s) in array.withIndex()) {
                when (i) {
                    0 -> {
                        fragments.add(TaskForwardFragment.newInstance(-1, isFilter))
                    }
                    1 -> {
                        fragments.add(TaskForwardFragment.newInstance(1, isFilter))
                    }
                    2 -> {
                        fragments.add(TaskForwardFragment.newInstance(2, isFilter))
                    }
                    3 -> {
                        fragments.add(TaskForwardFragment.newInstance(3, isFilter))
                    }
                    4 -> {
                        fragments.add(TaskForwardFragment.newInstance(4, isFilter))
                    }

                }
            }
        }
        vp_task.adapter = LazyPageAdapter(supportFragmentManager, fragments, array.toList())
        // With at most five tabs, a limit of 5 keeps every page alive, so the fragments list stays
        // valid for forEach calls.
        vp_task.offscreenPageLimit = 5
        tab_task.setupWithViewPager(vp_task)
        // The tab_text_number layout provides the text1 and tv_number views that the tab listeners
        // and setUnreadNumber look up.
        for ((i, s) in array.withIndex()) {
            val tabAt = tab_task.getTabAt(i)
            tabAt?.setCustomView(R.layout.tab_text_number)
        }

        // Selection shows bold text in the theme color, unselection shows default text in
        // color999, and reselection changes nothing.
        tab_task.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val tab_text = customView?.findViewById<TextView>(android.R.id.text1)
                tab_text?.textSize = 14f
                tab_text?.typeface = Typeface.DEFAULT
                tab_text?.setTextColor(ContextCompat.getColor(this@TaskForwardActivity, R.color.color999))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val tab_text = customView?.findViewById<TextView>(android.R.id.text1)
                tab_text?.textSize = 14f
                tab_text?.typeface = Typeface.DEFAULT_BOLD
                tab_text?.setTextColor(ContextCompat.getColor(this@TaskForwardActivity, R.color.colorTheme))
            }
        })
        // The label text is also the mode state, so the comparisons must match the strings set
        // here exactly.
        tv_manage.setOnClickListener {
            if (tv_manage.text == "管理") {
                tv_manage.text = "完成"
                fragments.forEach {
                    it.showForwardView()
                }
            } else if (tv_manage.text == "完成") {
                tv_manage.text = "管理"
                fragments.forEach {
                    it.hideForwardView()
                }
            }
        }

        // Each chip maps its filter position to a type code: repair 0→"2", modify 1→"4", patrol
        // 2→"1", quality 3→"3", complain 4→"8". SparseArray keeps keys sorted, so checking
        // complain then repair still joins as "2,8". Any chip click clears repairFilter.search,
        // but the text in the search box stays.
        for (i in 0 until ll_filter.childCount) {
            ll_filter.getChildAt(i).setOnClickListener {
                when (it.id) {
                    R.id.tv_repair -> {
                        if (tv_repair.isChecked) {
                            types.put(0, "2")
                        } else {
                            types.remove(0)
                        }
                    }
                    R.id.tv_modify -> {
                        if (tv_modify.isChecked) {
                            types.put(1, "4")
                        } else {
                            types.remove(1)
                        }
                    }
                    R.id.tv_patrol -> {
                        if (tv_patrol.isChecked) {
                            types.put(2, "1")
                        } else {
                            types.remove(2)
                        }
                    }
                    R.id.tv_quality -> {
                        if (tv_quality.isChecked) {
                            types.put(3, "3")
                        } else {
                            types.remove(3)
                        }
                    }
                    R.id.tv_complain -> {
                        if (tv_complain.isChecked) {
                            types.put(4, "8")
                        } else {
                            types.remove(4)
                        }
                    }
                }
                repairFilter.search = ""
                reload()
            }
        }
        // An empty box is ignored, so clearing the text does not reset an earlier search.
        // Returning false leaves the action unconsumed.
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (edt_search.text.isNotEmpty()) {
                    repairFilter.search = edt_search.text.toString()
                    hideKeyboard()
                    reload()
                }
            }
            false
        }

        // The listener was added after setupWithViewPager, so tab 0's initial selected style is
        // applied by hand here.
        var tab_text = tab_task.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)
        tab_text?.typeface = Typeface.DEFAULT_BOLD
        tab_text?.setTextColor(ContextCompat.getColor(this@TaskForwardActivity, R.color.colorTheme))

        // A non-OK status leaves the badges as they were. The full counts fill badges 1 to 3,
        // while "my tasks" counts fill only badge 1.
        viewModel.taskNumModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                setUnreadNumber(1, it.data?.upcoming ?: 0)
                setUnreadNumber(2, it.data?.underReview ?: 0)
                setUnreadNumber(3, it.data?.agree ?: 0)
            }
        })
        viewModel.myTaskNumModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                setUnreadNumber(1, it.data?.upcoming ?: 0)
            }
        })

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // isAll jumps to page 2. Every fragment leaves forward mode and the manage label
                // is reset, but repairFilter is not rebuilt before the loaded pages reload.
                when (intent?.action) {
                    "action_task_forward_change" -> {
                        if (intent.getBooleanExtra("isAll", false)) {
                            vp_task.currentItem = 2
                        }
                        tv_manage.text = "管理"
                        fragments.forEach {
                            it.closeForwardView()
                            if (it.isDataLoaded) {
                                it.lazyLoad()
                            }
                        }
                    }
                }
            }
        }
        var intentFilter = IntentFilter()
        intentFilter.addAction("action_task_forward_change")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
        queryTask()

        tv_number.setOnClickListener {
            // The loading indicator is dismissed by the patrolInfoModel observer or by queryTask's
            // empty branch.
            showLoading()
            startActivity<TaskInvokeActivity>("patrol" to historyInfoEntity, "taskId" to taskId, "property" to property)
        }
        // tv_number is hidden unless the response is OK, with a non-empty id and state 1.
        viewModel.patrolInfoModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                if (!it.data?.id.isNullOrEmpty() && it.data?.state == 1) {
                    historyInfoEntity = it.data
                } else {
                    tv_number.visibility = View.GONE
                }
            } else {
                tv_number.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so queryTask runs twice when the screen first opens.
        queryTask()
    }

    /**
     * This runs on every resume, so taskId follows the local database. Only the first stored task
     * is used, and taskId falls back to "" when the user has none; then no answer comes to dismiss
     * the loading shown by the entry button, so it is dismissed here.
     */
    private fun queryTask() {
        var patrolTasks = database.queryTask(getUser(this)?.id ?: "")
        if (patrolTasks.isNotEmpty()) {
            taskId = patrolTasks.firstOrNull()?.taskId ?: ""
            viewModel.queryPatrolById(taskId, "1")
        } else {
            taskId = ""
            dismissLoading()
        }
    }

    /**
     * Picks the count endpoint by mode, and sends "" as the property id when none was passed in.
     */
    fun queryNum() {
        if (isFilter) {
            viewModel.queryTaskNum(property?.id ?: "")
        } else {
            viewModel.queryMyTaskNum()
        }
    }

    /**
     * A zero or negative num hides the badge. Because of the null-safe calls, a pos with no tab
     * does nothing.
     */
    private fun setUnreadNumber(pos: Int, num: Int) {
        val tab = tab_task.getTabAt(pos)
        val customView = tab?.customView
        val tv_number = customView?.findViewById<TextView>(R.id.tv_number)
        if (num > 0) {
            tv_number?.visibility = View.VISIBLE
            tv_number?.text = num.toString()
        } else {
            tv_number?.visibility = View.GONE
            tv_number?.text = ""
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Each value is appended with a comma, and the last comma is dropped; for example "2","8"
     * becomes "2,8," and then "2,8". With no values the result is "".
     */
    private fun buildRepairFilter() {
        var typeBuilder = StringBuilder()
        for (i in 0 until types.size()) {
            typeBuilder.append(types.valueAt(i))
            typeBuilder.append(",")
        }
        var pushBuilder = StringBuilder()
        for (i in 0 until sources.size()) {
            pushBuilder.append(sources.valueAt(i))
            pushBuilder.append(",")
        }

        repairFilter.types = if (typeBuilder.isNotEmpty()) typeBuilder.substring(0, typeBuilder.length - 1) else typeBuilder.toString()
        repairFilter.sources = if (pushBuilder.isNotEmpty()) pushBuilder.substring(0, pushBuilder.length - 1) else pushBuilder.toString()
    }

    /**
     * Pages whose isDataLoaded is false are not touched here.
     */
    private fun reload() {
        buildRepairFilter()
        fragments.forEach {
            if (it.isDataLoaded) {
                it.lazyLoad()
            }
        }
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy so that no broadcast reaches the
        // destroyed views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
}
