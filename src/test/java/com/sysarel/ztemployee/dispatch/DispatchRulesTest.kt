package com.sysarel.ztemployee.dispatch

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.dispatch.RepairDispatchActivity
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The rules the dispatch jobs rest on: the list's filters, the server's refusals, read-only orders, the picker's search. */
class DispatchRulesTest : DispatchTestBase() {

    private fun repair(id: String, state: Int, type: String) = start(RepairDispatchActivity::class.java,
        app.context.intentFor<RepairDispatchActivity>("id" to id, "state" to state, "type" to type)).get()

    @Test
    fun listFiltersAndSearch() {
        loggedIn()
        val list = dispatchList()
        val all = list.tabList(R.id.vp_task, R.id.rv_history)
        waitFor("first page of the orders") { (all.adapter?.itemCount ?: 0) == 20 }
        // two types, sent in the filter's order whatever the order they were checked in
        list.check(R.id.tv_visit)
        list.check(R.id.tv_repair)
        waitFor("visits and repairs") { (all.adapter?.itemCount ?: 0) == 13 }
        assertEquals("1,4", backend.received.last { it.path == "api/queryAssignmentList" }["type"])
        // the search matches a repair's category
        list.search("路灯不亮")
        assertRows(listOf("BX202604020002", "BX202603200005"), all, R.id.tv_code)
        // nothing matches: an empty list
        list.search("无此工单")
        assertRows(emptyList(), all, R.id.tv_code)
        // another project's orders
        val p2 = dispatchList("p2")
        assertRows(listOf("BF20240500007", "ZG202604130007", "BX202604060008", "TS20240500007"), p2.tabList(R.id.vp_task, R.id.rv_history), R.id.tv_code)
    }

    @Test
    fun refusalsAndReadOnlyOrders() {
        loggedIn()
        // as the list opens a waiting repair; 王强 works in the other project only
        val waiting = repair("r2", 2, "2")
        waitFor("detail") { waiting.text(R.id.tv_repair_type) == "路灯不亮" }
        waiting.click(R.id.tv_receiver)
        pickEmployee(waiting, "王强")
        waiting.click(R.id.tv_ok)
        waitFor("refusal") { lastToast() == "王强不在该工单的项目" }
        assertFalse(waiting.isFinishing)
        assertEquals("2", backend.find("repairs", "r2").str("state"))
        // given meanwhile by someone else
        backend.find("repairs", "r2").apply { addProperty("state", 3); addProperty("handlerUserId", "1001") }
        waiting.click(R.id.tv_receiver)
        pickEmployee(waiting, "李娜")
        waiting.click(R.id.tv_ok)
        waitFor("refusal") { lastToast() == "该工单已分配" }
        assertEquals("1001", backend.find("repairs", "r2").str("handlerUserId"))
        // a given order shows its handler and can't be given again
        val given = repair("r1", 3, "1")
        waitFor("handler") { given.text(R.id.tv_receiver) == "张伟" }
        assertEquals(listOf(View.GONE, false), listOf(given.findViewById<View>(R.id.tv_ok).visibility, given.findViewById<View>(R.id.tv_receiver).isEnabled))
        // an unknown order closes with the server's message
        val unknown = repair("r99", 2, "1")
        waitFor("closed") { unknown.isFinishing }
        assertEquals("记录不存在", lastToast())
    }

    @Test
    fun pickerSearchesByName() {
        loggedIn()
        val picker = start(ReceiverWithSearchActivity::class.java,
            app.context.intentFor<ReceiverWithSearchActivity>("searchAble" to true, "propertyId" to "p2")).get()
        val people = picker.findViewById<RecyclerView>(R.id.rv_receiver)
        waitFor("project's employees") { texts(people) == listOf("张伟", "王强") }
        picker.search("王")
        waitFor("searched") { texts(people) == listOf("王强") }
    }
}
