/*
 * Runs the quality jobs end to end against the backend double. Most tests open a list from the
 * quality menu and wait for the seeded rows of project p1 to appear, because loading is
 * asynchronous. They then click a row and check the extras the next screen receives. After a
 * submission, the tests read the stored backend rows to confirm the fields written, and wait for
 * the opening list to reload once the detail returns its result. waitFor is used wherever the
 * screen or backend answers later than the click.
 */
package com.sysarel.ztemployee.quality

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.adapter.QualityAdapter
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.quality.CreateRemakeActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyCheckActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyCheckInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityPlanActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityTypeActivity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Q1-Q9: the quality menu, plans, tasks, rectifications and their acceptance, each from the screen that opens it. */
class QualityJobsTest : QualityTestBase() {

    @Test
    fun menuOpensEachListWithTheProject() {
        val menu = start(QualityTypeActivity::class.java, android.content.Intent().putExtra("property", property())).get()
        // Each click is paired at once with the intent it started, so opened keeps the button
        // order that the next assertion compares against.
        val opened = listOf(R.id.tv_check_task, R.id.tv_modify_task, R.id.tv_review_task, R.id.tv_check_plan).map { menu.click(it); shadowOf(menu).nextStartedActivity }
        assertEquals(listOf(QualityTaskActivity::class.java, QualityModifyActivity::class.java, QualityModifyCheckActivity::class.java, QualityPlanActivity::class.java).map { it.name },
            opened.map { it.component!!.className })
        // All four lists must receive the same project parcel the menu itself was opened with,
        // whose id is p1.
        assertEquals(List(4) { "p1" }, opened.map { it.getParcelableExtra<PropertyEntity>("property")!!.id })
    }

    @Test
    fun plansListAndOpenReadOnly() {
        val plans = fromMenu(R.id.tv_check_plan, QualityPlanActivity::class.java)
        // The plan list fills asynchronously, so the test waits for all three seeded plans before
        // comparing ids and their order.
        waitFor("plans") { plans.shown(0).size == 3 }
        assertEquals(listOf("qp1", "qp2", "qp3"), plans.shown(0))
        clickRow(plans.list(0), 0)
        val plan = next(plans, QualityTaskInfoActivity::class.java)
        plan.settle()
        assertEquals(listOf("一期公共区域月检", "2026-05-01 - 2026-05-31", "张伟", "环境", "月度检查"),
            listOf(R.id.tv_name, R.id.tv_date, R.id.tv_user, R.id.tv_project, R.id.tv_type).map { plan.text(it) })
        assertEquals(3, plan.findViewById<android.widget.LinearLayout>(R.id.ll_check_container).childCount)
        // A plan opened from the plan list is read-only: the status row, the buttons and the first
        // item's result area are all hidden; the three visibilities are joined so one assertion
        // covers them.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.ll_status, R.id.ll_buttons).map { plan.findViewById<View>(it).visibility } +
            plan.item(0).findViewById<View>(R.id.ll_result).visibility)
    }

    @Test
    fun tasksByStatusOpenWithTheirState() {
        val tasks = fromMenu(R.id.tv_check_task, QualityTaskActivity::class.java)
        // The -1 page is expected to hold six tasks of the project before their ids and order are
        // compared.
        waitFor("all tasks") { tasks.shown(-1).size == 6 }
        assertEquals(listOf("qt1", "qt2", "qt3", "qt4", "qt5", "qt8"), tasks.shown(-1))
        tasks.tab(R.id.tab_task, 2)
        waitFor("done") { tasks.shown(2) == listOf("qt3") }
        // The query sent for the tab at position 2 must carry state 2 and the project p1, so
        // switching tabs filters on the server side.
        assertEquals(listOf("2", "p1"), listOf("state", "propertyId").map { field("api/queryInspectionTask", it) })
        clickRow(tasks.list(2), 0)
        val info = next(tasks, QualityTaskInfoActivity::class.java)
        // The detail receives id, state and apply as strings plus the project parcel; the finished
        // task qt3 arrives with state 2 and no pending application (apply 0).
        assertEquals(listOf("qt3", "2", "0", "p1"), listOf(info.intent.getStringExtra("id"), info.intent.getStringExtra("state"),
            info.intent.getStringExtra("apply"), info.intent.getParcelableExtra<PropertyEntity>("property")!!.id))
        info.settle()
        // A finished task shows its stored score, 8, both as the total and in its first item, and
        // hides its buttons.
        assertEquals(listOf("已完成", "8"), listOf(info.text(R.id.tv_status), info.text(R.id.tv_score)))
        assertEquals("8", info.item(0).findViewById<EditText>(R.id.edt_result).text.toString())
        assertEquals(View.GONE, info.findViewById<View>(R.id.ll_buttons).visibility)
    }

    @Test
    fun inspectionIsCarriedOutAndTheListsReload() {
        val tasks = fromMenu(R.id.tv_check_task, QualityTaskActivity::class.java)
        tasks.tab(R.id.tab_task, 1)
        waitFor("to do") { tasks.shown(1) == listOf("qt1", "qt2") }
        clickRow(tasks.list(1), 0)
        val info = next(tasks, QualityTaskInfoActivity::class.java)
        info.settle()
        assertEquals("待办", info.text(R.id.tv_status))
        assertTrue(info.text(R.id.tv_remain_time).startsWith("剩余时间："))
        // choose and fill supply the conclusion, its text and a score of 9, which passes every
        // check that QualityRulesTest walks through one at a time.
        info.choose(0, 0)
        info.fill(1, "通道畅通")
        info.fill(2, "9")
        info.click(R.id.tv_submit)
        waitFor("done") { info.isFinishing }
        // The backend row of qt1 must now hold state 2 and fraction 9, the score entered above.
        assertEquals(listOf("2", "9"), listOf(task("qt1", "state"), task("qt1", "fraction")))
        // The to-do list reloads once the detail finishes, so qt1 leaves it and only qt2 remains.
        waitFor("lists reloaded") { tasks.shown(1) == listOf("qt2") }
    }

    @Test
    fun rectificationsByStatus() {
        val orders = fromMenu(R.id.tv_modify_task, QualityModifyActivity::class.java)
        waitFor("all") { orders.shown(-1).size == 7 }
        assertEquals(listOf("qr1", "qr2", "qr3", "qr4", "qr5", "qr6", "qr9"), orders.shown(-1))
        orders.tab(R.id.tab_modify, 4)
        // The tab at position 4 shows the page keyed 5, the delayed orders, where qr4 is the only
        // row.
        waitFor("delayed") { orders.shown(5) == listOf("qr4") }
        clickRow(orders.list(5), 0)
        // The first child is the row clicked above, read after the click to check what it
        // displays.
        val row = orders.list(5).getChildAt(0)
        assertEquals("延期待办", row.findViewById<TextView>(R.id.tv_state).text.toString())
        // The first line of the row's contents must be the seeded epoch time formatted with this
        // pattern in the JVM's default zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(1775973000_000L)),
            row.findViewById<TextView>(R.id.tv_contents).text.split("\n")[0])
        val info = next(orders, QualityModifyInfoActivity::class.java).intent
        // The delayed order opens its detail with state 5 and apply 0.
        assertEquals(listOf("qr4", "5", "0"), listOf("id", "state", "apply").map { info.getStringExtra(it) })
    }

    @Test
    fun acceptanceListByStatus() {
        val checks = fromMenu(R.id.tv_review_task, QualityModifyCheckActivity::class.java)
        waitFor("all") { checks.shown(-1).size == 4 }
        assertEquals(listOf("qr2", "qr3", "qr6", "qr8"), checks.shown(-1))
        checks.tab(R.id.tab_modify, 1)
        // Two of the four acceptance orders wait for acceptance; clicking row 1 must open the
        // second of them, qr8, with state 1.
        waitFor("waiting") { checks.shown(1) == listOf("qr2", "qr8") }
        clickRow(checks.list(1), 1)
        val info = next(checks, QualityModifyCheckInfoActivity::class.java).intent
        assertEquals(listOf("qr8", "1"), listOf("id", "state").map { info.getStringExtra(it) })
    }

    @Test
    fun failedItemCreatesARectification() {
        val info = taskInfo("qt1")
        // Choosing the second answer on item 0, the failing one, opens the rectification form
        // straight away.
        info.choose(0, 1)
        val form = next(info, CreateRemakeActivity::class.java)
        // The order code is filled asynchronously, so the test waits for it before reading the
        // form's fields.
        waitFor("order code") { form.text(R.id.tv_remake_num).isNotEmpty() }
        assertEquals(listOf("一期公共区域月检", "大堂地面清洁", "不合格"), listOf(R.id.tv_name, R.id.tv_item, R.id.tv_result).map { form.text(it) })
        form.click(R.id.tv_remake_receiver)
        val picker = next(form, ManagerReceiverActivity::class.java)
        // The receiver picker gets the task's project id, so it only offers departments of p1.
        assertEquals("p1", picker.intent.getStringExtra("propertyId"))
        clickRow(picker.findViewById(R.id.ll_name), 0)
        // onReceiverViewClick is called directly with a fresh view to confirm the selected first
        // row, and returnResult hands the picker's result back to the form.
        picker.onReceiverViewClick(View(picker))
        returnResult(form, picker)
        assertEquals("工程部", form.text(R.id.tv_remake_receiver))
        // the planned time: a year from now on the picker
        form.click(R.id.tv_remake_time)
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.views().filterIsInstance<NumberPicker>().first().value = 1
        sheet.views().filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        val time = form.text(R.id.tv_remake_time)
        // The chosen time must begin with next year's number followed by a dash.
        assertTrue(time.startsWith("${Calendar.getInstance().get(Calendar.YEAR) + 1}-"))
        form.click(R.id.tv_submit)
        waitFor("submitted") { form.isFinishing }
        assertEquals("提交成功", lastToast())
        // The new rectification is appended at the end of the table, so last() is the row just
        // submitted.
        val made = backend.rows("qualityRectifications").last()
        // Primitives are compared as strings and other JSON values by their JSON text, so the
        // standards array must read exactly ["qs1"]; the stored planTime is the shown time with
        // ":00" appended for seconds.
        assertEquals(listOf(form.text(R.id.tv_remake_num), "qt1", "p1", "4", "$time:00", "1", "1001", "[\"qs1\"]"),
            listOf("code", "inspectionTaskId", "propertyId", "receiveUserId", "planTime", "state", "checkUserId", "standards").map { made.get(it).let { v -> if (v.isJsonPrimitive) v.asString else v.toString() } })
    }

    @Test
    fun rectificationIsCompletedWithAPhoto() {
        val orders = fromMenu(R.id.tv_modify_task, QualityModifyActivity::class.java)
        orders.tab(R.id.tab_modify, 1)
        waitFor("to do") { orders.shown(1) == listOf("qr1", "qr6") }
        clickRow(orders.list(1), 0)
        val info = next(orders, QualityModifyInfoActivity::class.java)
        info.settle()
        assertEquals(listOf("待办", "ZG202604100001", "工程部"), listOf(R.id.tv_status, R.id.tv_code, R.id.tv__modify_user).map { info.text(it) })
        info.findViewById<EditText>(R.id.edt_content).setText("已清运并消毒")
        // The counter shows the content length over its limit: six characters give 6/200.
        assertEquals("6/200", info.text(R.id.tv_count))
        pickPhoto(info, R.id.tv_pick)
        info.click(R.id.tv_submit)
        waitFor("completed") { info.isFinishing }
        // The detail finishes with RESULT_OK, and returnResult passes that result to the list,
        // which then reloads without qr1.
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        returnResult(orders, info)
        waitFor("reloaded") { orders.shown(1) == listOf("qr6") }
        assertEquals(listOf("2", "已清运并消毒", "1", "张伟"), listOf("state", "comment", "acceptanceState", "executive").map { order("qr1", it) })
        // The stored imgUrl must name an upload that the backend actually received with content.
        assertTrue(uploadOf(order("qr1", "imgUrl"))!!.isNotEmpty())
    }

    @Test
    fun rectificationIsAccepted() {
        val checks = fromMenu(R.id.tv_review_task, QualityModifyCheckActivity::class.java)
        waitFor("all") { checks.shown(-1).size == 4 }
        clickRow(checks.list(-1), 0)
        val info = next(checks, QualityModifyCheckInfoActivity::class.java)
        info.settle()
        assertEquals(listOf("待验收", "ZG202604110002", "张伟", "已清洗地面"),
            listOf(R.id.tv_status, R.id.tv_code, R.id.tv_modify_user, R.id.tv_modify_info).map { info.text(it) })
        info.click(R.id.rb_yes)
        info.click(R.id.tv_submit)
        waitFor("accepted") { info.isFinishing }
        returnResult(checks, info)
        // The row count does not change on acceptance, so the reload is detected through the first
        // row's acceptanceState turning to 2.
        waitFor("reloaded") { (checks.list(-1).adapter as QualityAdapter).data[0].acceptanceState == "2" }
        // Acceptance moves qr2 to state 3 with acceptance and acceptanceState both 2, and records
        // who accepted it.
        assertEquals(listOf("3", "2", "2", "张伟"), listOf("state", "acceptance", "acceptanceState", "acceptanceUser").map { order("qr2", it) })
    }
}
