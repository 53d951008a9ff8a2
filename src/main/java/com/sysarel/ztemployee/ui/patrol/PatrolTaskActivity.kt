/*
 * Shows patrol tasks for the "time" extra in tabbed pages, each a PatrolTaskFragment, with a
 * search box, count badges on tabs and a banner (tv_number) for a task whose id is stored under
 * "taskId". onCreate builds the pages and tabs, observes PatrolViewModel for counts
 * (patrolNumViewModel) and task info (patrolInfoModel), and listens for a local broadcast that
 * reloads counts and loaded pages. The taskId field is shared state: queryTask fills it on create,
 * resume and new intent, and both the info observer and showTip clear it.
 */
package com.sysarel.ztemployee.ui.patrol

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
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
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.ui.viewmodel.PatrolViewModel

import kotlinx.android.synthetic.main.activity_patrol_task.*

import org.jetbrains.anko.startActivity

/**
 * 巡检页面
 */
class PatrolTaskActivity : BaseActivity() {

    /**
     * Lazy, so once read it keeps the first value even after onNewIntent replaces the intent.
     */
    private val time: String by lazy { intent.getStringExtra("time") }
    private val viewModel: PatrolViewModel by lazy {
        ViewModelProviders.of(this)
            .get(PatrolViewModel::class.java)
    }
    /**
     * Changed only when the search IME action fires, not on every keystroke.
     */
    var keyword: String = ""
    private var historyInfoEntity: PatrolInfoEntity? = null
    private lateinit var receiver: BroadcastReceiver
    val property: PropertyEntity? by lazy { intent.getParcelableExtra<PropertyEntity>("property") }
    /**
     * Empty means no task banner applies; nonempty means a task info query is pending or shown.
     */
    private var taskId = ""

    override fun getLayoutResId() = R.layout.activity_patrol_task

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { _ -> finish() }
        val titles = resources.getStringArray(R.array.patrol_titles)

        //需要加载的fragment
        var fragments = mutableListOf<LazyLoadFragment>()
        // Every branch passes the tab index itself, so the tab at position i gets newInstance(i,
        // time); six titles give types 0 to 5.
        titles.forEachIndexed { index, _ ->
            when (index) {
                1 -> fragments.add(PatrolTaskFragment.newInstance(1, this.time))
                2 -> fragments.add(PatrolTaskFragment.newInstance(2, this.time))
                3 -> fragments.add(PatrolTaskFragment.newInstance(3, this.time))
                4 -> fragments.add(PatrolTaskFragment.newInstance(4, this.time))
                else -> fragments.add(PatrolTaskFragment.newInstance(index, this.time))
            }
        }
        vp_task.adapter = LazyPageAdapter(supportFragmentManager, fragments, titles.toList())
        // Tabs exist only after setupWithViewPager, so the custom views below must be set after
        // this call or getTabAt returns null.
        tab_task.setupWithViewPager(vp_task)

        //添加自定义布局
        titles.forEachIndexed { index, _ ->
            tab_task.getTabAt(index)?.setCustomView(R.layout.tab_text_number)
        }

        tab_task.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            // Selected and unselected both keep size 14; only weight and colour change.
            override fun onTabUnselected(p0: TabLayout.Tab?) {
                val tv = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                tv?.textSize = 14.0f
                tv?.typeface = Typeface.DEFAULT
                tv?.setTextColor(ContextCompat.getColor(this@PatrolTaskActivity, R.color.color999))
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                val tv = p0?.customView?.findViewById<TextView>(android.R.id.text1)
                tv?.textSize = 14.0f
                tv?.typeface = Typeface.DEFAULT_BOLD
                tv?.setTextColor(ContextCompat.getColor(this@PatrolTaskActivity, R.color.colorTheme))
            }

        })

        // Reloads only pages that already loaded data, leaving the rest to their own lazy load;
        // returning false lets the editor run its default handling as well.
        edt_search.setOnEditorActionListener { p0, p1, p2 ->
            if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                this.keyword = edt_search.text.toString()
                hideKeyboard()
                fragments.forEach {
                    if (it.isDataLoaded) {
                        it.lazyLoad()
                    }
                }
            }
            return@setOnEditorActionListener false
        }

        // Tab 0 was selected before the listener was added, so it is styled by hand here.
        val tv = tab_task.getTabAt(0)?.customView?.findViewById<TextView>(android.R.id.text1)
        tv?.typeface = Typeface.DEFAULT_BOLD
        tv?.setTextColor(ContextCompat.getColor(this@PatrolTaskActivity, R.color.colorTheme))
        // A response with a status other than OK leaves the badges as they were.
        viewModel.patrolNumViewModel.observe(this, Observer {

            if (it.status == Constants.RESPONSE_OK) {
                //更新tab角标
                setUnreadNumber(1, it.data?.upcoming ?: 0)
                // Tab 0 gets no badge; positions 1 to 5 map to upcoming, extension, transfer,
                // invalid and completed, and a null data gives 0, which hides the badge.
                setUnreadNumber(2, it.data?.extension ?: 0)
                setUnreadNumber(3, it.data?.transfer ?: 0)
                setUnreadNumber(4, it.data?.invalid ?: 0)
                setUnreadNumber(5, it.data?.completed ?: 0)
            }
        })

        //监听任务申请通知
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_task_apply_change" -> {
                        viewModel.queryPatrolTaskListNum(time)
                        fragments.forEach {
                            if (it.isDataLoaded) {
                                it.lazyLoad()
                            }
                        }
                    }
                }
            }

        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_task_apply_change")
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)

        viewModel.queryPatrolTaskListNum(time)
        queryTask()
        //查询当前申请情况
        tv_number.setOnClickListener {
            // The spinner is closed by dismissLoading in the patrolInfoModel observer, not here.
            showLoading()
            startActivity<TaskInfoActivity>(
                "id" to taskId,
                "state" to historyInfoEntity?.state?.toString(),
                "apply" to historyInfoEntity?.apply,
                "type" to 0,
                "property" to property
            )
        }

        viewModel.patrolInfoModel.observe(this, Observer {
            dismissLoading()
            // Shown for an OK response with a nonempty id and state 1, or for state 4 whatever the
            // status; an error response with state 4 still shows it. Any other result clears
            // taskId and the stored "taskId" key.
            if ((it.status == Constants.RESPONSE_OK && !it.data?.id.isNullOrEmpty() && it.data?.state == 1) || it.data?.state == 4) {
                tv_number.visibility = View.VISIBLE
                historyInfoEntity = it.data
            } else {
                tv_number.visibility = View.GONE
                taskId = ""
                putString("taskId", "")
            }
        })
    }

    /**
     * 读取本地任务引用
     */
    private fun queryTask() {
        // A nonempty stored id starts queryPatrolById(taskId, "1"), whose result reaches the
        // patrolInfoModel observer.
        taskId = getString("taskId", "")
        if (taskId.isNotEmpty()) {
            viewModel.queryPatrolById(taskId, "1")
        } else {
            taskId = ""
        }
    }

    /**
     * Gives other code read access to the current task id, which is empty when there is none.
     */
    fun invokeTaskId(): String {
        return taskId
    }

    /**
     * 获取最新列表信息，判断是否显示巡检中提示
     */
    fun showTip(data: MutableList<PatrolEntity>?) {
        // With no current task the list is ignored.
        if (taskId.isEmpty()) return

        // A null or empty list drops the database record and hides the banner.
        if (data.isNullOrEmpty()) {
            getDatabase().delTaskById(taskId)
            tv_number.visibility = View.GONE
            taskId = ""
        } else {
            data.forEach {
                if (it.id == taskId) {
                    // States are strings; "5", "6" or "7" on the matching task end it the same way
                    // as an empty list. The stored "taskId" key is left unchanged here.
                    if (it.state == "5" || it.state == "6" || it.state == "7") {
                        getDatabase().delTaskById(taskId)
                        tv_number.visibility = View.GONE
                        taskId = ""
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, such as after TaskInfoActivity closes.
        queryTask()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent affects later intent reads, but not the lazy time or property
        // already read.
        setIntent(intent)
        // Reads the stored id again after a 2000 ms delay.
        tv_number.postDelayed({
            queryTask()
        }, 2000)
    }

    private fun setUnreadNumber(pos: Int, num: Int) {
        val tv = tab_task.getTabAt(pos)?.customView?.findViewById<TextView>(R.id.tv_tab_num)
        // Zero or a negative count hides the badge and clears its text; a tab without the badge
        // view makes this a no-op.
        if (num > 0) {
            tv?.visibility = View.VISIBLE
            tv?.text = num.toString()
        } else {
            tv?.visibility = View.GONE
            tv?.text = ""
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(edt_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the receiver can no longer reach this activity's
        // views or fragments.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()

    }
}
