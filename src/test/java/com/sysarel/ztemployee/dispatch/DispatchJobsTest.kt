/*
 * Robolectric tests for dispatch jobs D1 to D6, each starting from the work-order list opened from
 * the home menu. `fromWaiting` logs in, opens the waiting tab, checks its rows match `waiting` and
 * opens one row as the given screen. It also returns that tab's list, so a test can check
 * afterwards that the assigned order has left it. Each assignment test submits with no handler and
 * expects a refusal, picks an employee, submits again, waits for the screen to close, and then
 * reads the backend row.
 */
package com.sysarel.ztemployee.dispatch

import android.app.Activity
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.dispatch.ComplainDispatchActivity
import com.sysarel.ztemployee.ui.dispatch.QualityDispatchActivity
import com.sysarel.ztemployee.ui.dispatch.RepairDispatchActivity
import com.sysarel.ztemployee.ui.dispatch.VisitDispatchActivity
import com.sysarel.ztemployee.ui.visit.ReceiverWithSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** One test per job D1-D6, each from the home menu's 工单分配 list. */
class DispatchJobsTest : DispatchTestBase() {

    /**
     * The waiting tab's codes in display order; row indices given to `fromWaiting` count into this
     * list, for example 2 is the repair and 4 the complaint.
     */
    private val waiting = listOf("BF20240500006", "ZG202604100001", "BX202604020002", "ZG202603030006", "TS20240500001")

    /** The 待分配 tab as the home menu's list shows it (all [waiting]), and its row [row] opened as [cls]. */
    private fun <T : Activity> fromWaiting(row: Int, cls: Class<T>): Pair<T, RecyclerView> {
        loggedIn()
        val list = dispatchList()
        // Tab index 1 is the waiting tab; `tabList` switches the pager to it and idles before
        // reading its list.
        val todo = list.tabList(R.id.vp_task, R.id.rv_history, 1)
        assertRows(waiting, todo, R.id.tv_code)
        clickRow(todo, row)
        return next(list, cls) to todo
    }

    @Test
    fun d1_workOrderList() {
        loggedIn()
        val list = dispatchList()
        val all = list.tabList(R.id.vp_task, R.id.rv_history)
        // The first page holds 20 rows although 21 orders exist, so the wait checks for exactly
        // 20.
        waitFor("first page of 21 orders") { (all.adapter?.itemCount ?: 0) == 20 }
        val todo = list.tabList(R.id.vp_task, R.id.rv_history, 1)
        assertRows(waiting, todo, R.id.tv_code)
        // The first waiting row's state, theme and description, in that order.
        assertEquals(listOf("待分配", "孙丽:", "中天花园一区2栋1单元1层101"), listOf(R.id.tv_state, R.id.tv_theme, R.id.tv_description).map { texts(todo, it)[0] })
        // complaints only, then searched
        list.check(R.id.tv_complain)
        assertRows(listOf("TS20240500001"), todo, R.id.tv_code)
        // The filter still applies on tab 2, which shows only assigned complaints.
        val given = list.tabList(R.id.vp_task, R.id.rv_history, 2)
        assertRows(listOf("TS20240500004", "TS20240500003", "TS20240500002", "TS20240500008", "TS20240500005"), given, R.id.tv_code)
        list.search("门禁")
        assertRows(listOf("TS20240500003"), given, R.id.tv_code)
        assertEquals("已分配", texts(given, R.id.tv_state)[0])
        // a repair opens its dispatch screen with its source as type
        list.search("")
        list.check(R.id.tv_complain)
        assertRows(waiting, list.tabList(R.id.vp_task, R.id.rv_history, 1), R.id.tv_code)
        // Row 2 is the repair order, opened from the same tab list.
        clickRow(todo, 2)
        // `started` is used here, which reads the intent the list sent rather than a running
        // screen.
        val repair = started(list, RepairDispatchActivity::class.java)
        // The list passes the order id, state 2 and its source as the string type.
        assertEquals(listOf("r2", 2, "2"), listOf(repair.getStringExtra("id"), repair.getIntExtra("state", 0), repair.getStringExtra("type")))
    }

    @Test
    fun d2_assignRepair() {
        val (repair, todo) = fromWaiting(2, RepairDispatchActivity::class.java)
        waitFor("detail") { repair.text(R.id.tv_repair_type) == "路灯不亮" }
        assertEquals("BX202604020002", repair.text(R.id.tv_repair_code))
        repair.click(R.id.tv_ok)
        assertEquals("请选择处理人", lastToast())
        repair.click(R.id.tv_receiver)
        pickEmployee(repair, "李娜")
        assertEquals("李娜", repair.text(R.id.tv_receiver))
        repair.click(R.id.tv_ok)
        waitFor("assigned") { repair.isFinishing }
        assertEquals("分配成功", lastToast())
        // Assignment moves the repair to state 3 and stores the picked employee's id and name.
        assertEquals(listOf("3", "1002", "李娜"), listOf("state", "handlerUserId", "handlerUser").map { backend.find("repairs", "r2").str(it) })
        // the list hears of it
        assertRows(waiting - "BX202604020002", todo, R.id.tv_code)
    }

    @Test
    fun d3_assignQuality() {
        val (quality, todo) = fromWaiting(1, QualityDispatchActivity::class.java)
        quality.settle()
        quality.click(R.id.tv_ok)
        assertEquals("请选择整改人", lastToast())
        quality.click(R.id.tv_receiver)
        pickEmployee(quality, "李娜")
        // a time from the picker: the label shows, the server gets the time in its format
        quality.click(R.id.tv_time)
        // Row 1 of the picker's options sets the plan time.
        pickOption(quality, row = 1)
        val label = quality.text(R.id.tv_time)
        quality.click(R.id.tv_ok)
        waitFor("assigned") { quality.isFinishing }
        assertEquals("分配成功", lastToast())
        val qr1 = backend.find("qualityRectifications", "qr1")
        assertEquals(listOf("1002", "李娜"), listOf("receiveUserId", "executive").map { qr1.str(it) })
        // The server must store a full date-time in `yyyy-MM-dd HH:mm:ss` form, and the label
        // shown must differ from it; the label is the assertion's message.
        assertTrue(label, qr1.str("planTime")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) && qr1.str("planTime") != label)
        assertRows(waiting - "ZG202604100001", todo, R.id.tv_code)
    }

    @Test
    fun d4_assignComplaint() {
        val (complaint, todo) = fromWaiting(4, ComplainDispatchActivity::class.java)
        waitFor("detail") { complaint.text(R.id.tv_complain) == "楼上装修噪音太大" }
        complaint.click(R.id.tv_ok)
        assertEquals("请选择整改人", lastToast())
        complaint.click(R.id.tv_receiver)
        pickEmployee(complaint, "张伟")
        complaint.click(R.id.tv_ok)
        assertEquals("请选择处理时间", lastToast())
        // next year, at the picker's day and time
        complaint.click(R.id.tv_time)
        pickOption(complaint, row = 1)
        val plan = complaint.text(R.id.tv_time)
        // Row 1 is next year: if the current year is 2025, the plan must look like `2026-MM-dd
        // HH:mm:00`, with the seconds fixed at 00.
        assertTrue(plan, plan.matches(Regex("${Calendar.getInstance().get(Calendar.YEAR) + 1}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00")))
        complaint.click(R.id.tv_ok)
        waitFor("assigned") { complaint.isFinishing }
        val c1 = backend.find("complaints", "c1")
        // The stored plan time drops the screen's trailing `:00`, and the receiver ids are stored
        // as a JSON array of one id.
        assertEquals(listOf("2", "张伟", plan.removeSuffix(":00"), "[\"1001\"]"), listOf("state", "receiverUser", "plamTime", "receiveIds").map { c1.str(it) })
        assertRows(waiting - "TS20240500001", todo, R.id.tv_code)
    }

    @Test
    fun d5_assignVisit() {
        val (visit, _) = fromWaiting(0, VisitDispatchActivity::class.java)
        waitFor("detail") { visit.text(R.id.tv_right).startsWith("孙丽\n中天花园一区2栋1单元1层101") }
        visit.click(R.id.tv_ok)
        assertEquals("请选择处理人", lastToast())
        // 王强 works in the other project: refused, the screen stays
        visit.click(R.id.tv_receiver)
        // The employee picked here belongs to another project, so the server refuses and the
        // screen must stay open.
        pickEmployee(visit, "王强")
        visit.click(R.id.tv_ok)
        waitFor("refusal") { lastToast() == "王强不在该工单的项目" }
        assertFalse(visit.isFinishing)
        visit.click(R.id.tv_receiver)
        pickEmployee(visit, "李娜")
        visit.click(R.id.tv_ok)
        waitFor("assigned") { visit.isFinishing }
        assertEquals(listOf("2", "1002", "李娜"), listOf("state", "visitUserId", "visitUser").map { backend.find("visits", "v6").str(it) })
    }

    @Test
    fun d6_employeePicker() {
        val (repair, _) = fromWaiting(2, RepairDispatchActivity::class.java)
        repair.click(R.id.tv_receiver)
        // the employees of 张伟's projects, one of them picked
        val picker = next(repair, ReceiverWithSearchActivity::class.java)
        val people = picker.findViewById<RecyclerView>(R.id.rv_receiver)
        // The picker lists the employees of the logged-in user's projects in this order.
        waitFor("employees") { texts(people) == listOf("张伟", "李娜", "王强") }
        picker.click(R.id.tv_ok)
        assertEquals("请选择人员", lastToast())
        clickRow(people, 2)
        clickRow(people, 1)
        // Tapping row 2 and then row 1 leaves only row 1 checked, so a second tap replaces the
        // first choice.
        assertEquals(listOf(false, true, false), (0..2).map { (row(people, it) as CheckedTextView).isChecked })
        picker.click(R.id.tv_ok)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        // -1 is `Activity.RESULT_OK`, and the result carries the checked employee's id and name.
        assertEquals(listOf(-1, "1002", "李娜"), listOf(shadowOf(picker).resultCode, result.getStringExtra("id"), result.getStringExtra("name")))
    }
}
