package com.sysarel.ztemployee.dispatch

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.str
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.dispatch.DispatchActivity
import com.sysarel.ztemployee.ui.task.TaskForwardActivity
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.jetbrains.anko.intentFor

/** What the dispatch and forwarding tests share: the lists as the home menu opens them, the employee picker. */
abstract class DispatchTestBase : AppTestBase() {

    /** 工单分配 as the home menu opens it, for the project [id]. */
    fun dispatchList(id: String = "p1"): DispatchActivity =
        start(DispatchActivity::class.java, app.context.intentFor<DispatchActivity>("property" to property(id))).get()

    /** 任务转派 as the home menu opens it, or (not [filter]) 我的任务 as the personal page does. */
    fun forwardList(filter: Boolean = true): TaskForwardActivity = start(TaskForwardActivity::class.java,
        app.context.intentFor<TaskForwardActivity>("property" to property()).apply { if (!filter) putExtra("isFilter", false) }).get()

    /** The page the pager [pagerId] shows, after going to [tab] (its page is resumed, so it loads). */
    fun Activity.page(pagerId: Int, tab: Int? = null): Fragment {
        val pager = findViewById<ViewPager>(pagerId)
        tab?.let { pager.currentItem = it; idle() }
        return (pager.adapter as LazyPageAdapter).getItem(pager.currentItem)
    }

    /** The list of the tab the pager [pagerId] shows. */
    fun Activity.tabList(pagerId: Int, listId: Int, tab: Int? = null): RecyclerView = page(pagerId, tab).requireView().findViewById(listId)

    /** The number on tab [tab]'s badge ("" when hidden). */
    fun Activity.badge(tab: Int): String =
        findViewById<TabLayout>(R.id.tab_task).getTabAt(tab)!!.customView!!.findViewById<TextView>(R.id.tv_number).text.toString()

    /** Whether every list on the screen has had its reply (a list still loading ignores a new refresh). */
    fun Activity.listsIdle() = window.decorView.views().filterIsInstance<SmartRefreshLayout>()
        .all { SmartRefreshLayout::class.java.getDeclaredField("mState").apply { isAccessible = true }.getInt(it) == 0 }

    /** The filter check box [id] tapped once the lists have loaded; waits for them to reload. */
    fun Activity.check(id: Int) {
        waitFor("lists loaded") { listsIdle() }
        findViewById<CheckBox>(id).performClick()
        waitFor("lists reloaded") { listsIdle() }
    }

    /** 张伟 asks to forward c2 to 李娜, as the apply screen sends it; gives the application's id. */
    fun forwardC2(): String {
        post("api/saveTaskReview", "applyDirections" to "人手不足", "category" to "1", "nowUserId" to "1002", "taskIds" to "c2", "types" to "8")
        return backend.rows("taskReviews").last().str("id")!!
    }

    fun row(list: RecyclerView, position: Int): View {
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** On the employee picker [parent] started for a result: taps [name], confirms and hands the pick back. */
    fun pickEmployee(parent: Activity, name: String) {
        val picker = next(parent, ReceiverWithSearchActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rv_receiver)
        waitFor("employees") { (list.adapter?.itemCount ?: 0) > 0 }
        clickRow(list, texts(list).indexOf(name))
        picker.click(R.id.tv_ok)
        returnResult(parent, picker)
    }

    /** The names the picker's rows show. */
    fun texts(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }
}
