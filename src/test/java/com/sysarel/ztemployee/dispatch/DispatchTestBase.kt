package com.sysarel.ztemployee.dispatch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.dispatch.DispatchActivity
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** What the dispatch and forwarding tests share: the lists as the home menu opens them, the employee picker, the pickers' wheels. */
abstract class DispatchTestBase : AppTestBase() {

    fun property(id: String = "p1"): PropertyEntity = Gson().fromJson(backend.find("properties", id), PropertyEntity::class.java)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** 工单分配 as the home menu opens it, for the project [id]. */
    fun dispatchList(id: String = "p1"): DispatchActivity =
        start(DispatchActivity::class.java, app.context.intentFor<DispatchActivity>("property" to property(id))).get()

    /** The list of the tab the pager [pagerId] shows (its page is resumed, so it loads). */
    fun Activity.tabList(pagerId: Int, listId: Int, tab: Int? = null): RecyclerView {
        val pager = findViewById<ViewPager>(pagerId)
        tab?.let { pager.currentItem = it; idle() }
        return (pager.adapter as LazyPageAdapter).getItem(pager.currentItem).requireView().findViewById(listId)
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
    }

    /** The text of view [id] in each row of [list]. */
    fun texts(list: RecyclerView, id: Int): List<String> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /** Waits for [list] to show rows whose view [id] reads [expected]. */
    fun assertRows(expected: List<String>, list: RecyclerView, id: Int) {
        var shown: List<String>? = null
        try {
            waitFor("rows") { shown = texts(list, id); shown == expected }
        } catch (e: AssertionError) {
            assertEquals(expected, shown)
        }
    }

    fun row(list: RecyclerView, position: Int): View {
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun clickRow(list: RecyclerView, position: Int) {
        row(list, position).performClick()
        idle()
    }

    /** Types [text] in the list screen's search box and searches. */
    fun Activity.search(text: String) {
        findViewById<EditText>(R.id.edt_search).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idle()
    }

    /** The intent [from] started last, checked for its class. */
    fun started(from: Activity, cls: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** On the employee picker [parent] started for a result: taps [name], confirms and hands the pick back. */
    fun pickEmployee(parent: Activity, name: String) {
        val picker = next(parent, ReceiverWithSearchActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rv_receiver)
        waitFor("employees") { (list.adapter?.itemCount ?: 0) > 0 }
        clickRow(list, texts(list).indexOf(name))
        picker.click(R.id.tv_ok)
        shadowOf(parent).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** The names the picker's rows show. */
    fun texts(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun View.wheels(): List<NumberPicker> =
        (if (this is NumberPicker) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).wheels() } } ?: emptyList())

    /** On the picker sheet just opened: turns its first wheel to row [row] and confirms. */
    fun pickWheel(activity: Activity, row: Int) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val sheet = content.getChildAt(content.childCount - 1)
        sheet.wheels().first().value = row
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }
}
