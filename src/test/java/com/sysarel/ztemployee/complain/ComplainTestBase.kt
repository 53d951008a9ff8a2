package com.sysarel.ztemployee.complain

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the complaint, approval and visit tests share: the project, the tabbed lists, pickers and results. */
abstract class ComplainTestBase : AppTestBase() {

    /** The list of the tab the pager [pagerId] shows (its page is resumed, so it loads). */
    fun Activity.tabList(pagerId: Int, listId: Int, tab: Int? = null): RecyclerView {
        val pager = findViewById<ViewPager>(pagerId)
        tab?.let { pager.currentItem = it; idle() }
        return (pager.adapter as LazyPageAdapter).getItem(pager.currentItem).requireView().findViewById(listId)
    }

    /** Answers the screen [parent] started last for a result (of class [cls], or a chooser) with [data], as a picker does. */
    fun answer(parent: Activity, cls: Class<*>?, data: Intent?) {
        val asked = shadowOf(parent).nextStartedActivityForResult ?: throw AssertionError("nothing started for a result")
        assertEquals(cls?.name, asked.intent.component?.className)
        shadowOf(parent).receiveResult(asked.intent, Activity.RESULT_OK, data)
        idle()
    }

    /** On a receiver picker started by [parent]: waits for its rows, taps row [row], confirms, and hands the pick back. */
    fun pickReceiver(parent: Activity, cls: Class<out Activity>, row: Int) {
        val picker = next(parent, cls)
        val list = picker.findViewById<RecyclerView>(R.id.ll_name)
        waitFor("receivers") { (list.adapter?.itemCount ?: 0) > row }
        clickRow(list, row)
        cls.getMethod("onReceiverViewClick", View::class.java).invoke(picker, View(picker))
        shadowOf(parent).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** 确定 on the time picker dialog just shown (it keeps the time it opened at). */
    fun confirmTime() {
        fun find(v: View): View? = if (v is TextView && v.text == "确定") v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        idle()
    }

    fun toolbarAction(activity: Activity, id: Int) {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.simpleToolbar).menu.performIdentifierAction(id, 0)
        idle()
    }
}
