/*
 * Checks the refusals the quality screens and the backend make, one condition at a time. Each test
 * submits with something missing or forbidden, then reads the toast. Where a refusal might have
 * written data, it also reads the backend row to confirm nothing changed, and then supplies the
 * missing value to reach the next check. The order of steps therefore follows the order in which
 * each screen checks its fields. The file also covers the toolbar actions that open
 * TaskActionActivity and a rectification list opened without a project.
 */
package com.sysarel.ztemployee.quality

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.quality.CreateRemakeActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyCheckInfoActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyInfoActivity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The checks the quality screens and the backend make, the task actions, and lists opened without a project. */
class QualityRulesTest : QualityTestBase() {

    /**
     * The pending-application message is read from the app's own resources, so the tests compare
     * against the exact text the screens show.
     */
    private val approvalWait get() = app.context.getString(R.string.task_approval_wait)

    /**
     * Opens an order detail with the state and apply values taken from its backend row, the same
     * extras the list passes, and lets it settle.
     */
    private fun orderInfo(id: String): QualityModifyInfoActivity = start(QualityModifyInfoActivity::class.java, Intent().putExtra("id", id)
        .putExtra("state", order(id, "state")).putExtra("apply", order(id, "apply"))).get().also { it.settle() }

    /**
     * Fires a toolbar menu item by id as if it had been tapped.
     */
    private fun SimpleToolbar.act(id: Int) = menu.performIdentifierAction(id, 0)

    @Test
    fun inspectionChecksEachItemTheDateAndPendingRequests() {
        val info = taskInfo("qt1")
        info.click(R.id.tv_submit)
        // Each submit stops at the first unmet check: first the conclusion choice, then its text,
        // then the score.
        assertEquals("请选择检查项结论", lastToast())
        info.choose(0, 0)
        info.click(R.id.tv_submit)
        assertEquals("请填写检查项结论", lastToast())
        info.fill(1, "通道畅通")
        info.click(R.id.tv_submit)
        assertEquals("请填写检查项分数", lastToast())

        val early = taskInfo("qt2")
        early.choose(0, 0)
        early.click(R.id.tv_submit)
        // qt2 is not yet due, so the refusal leaves its backend state at 1.
        assertEquals(listOf("该任务不能提前完成", "1"), listOf(lastToast(), task("qt2", "state")))

        val pending = taskInfo("qt4")
        pending.click(R.id.tv_submit)
        // qt4 has an application pending, which blocks submission before any field is checked.
        assertEquals(approvalWait, lastToast())

        // with the setting qualityCheck off, neither the app nor the backend holds an early task back
        backend.find("otherSettings", "s2").addProperty("access", 1)
        val allowed = taskInfo("qt2")
        // checkTime is read by reflection because the detail loads the setting asynchronously;
        // waiting for it to turn false makes sure the submit below runs after the setting has
        // arrived.
        val checkTime = allowed.javaClass.getDeclaredField("checkTime").apply { isAccessible = true }
        waitFor("setting read") { !checkTime.getBoolean(allowed) }
        allowed.choose(0, 0)
        allowed.click(R.id.tv_submit)
        waitFor("done") { allowed.isFinishing }
        assertEquals("2", task("qt2", "state"))
    }

    @Test
    fun taskMenusOpenTheActionScreen() {
        val info = taskInfo("qt1")
        val bar = info.findViewById<SimpleToolbar>(R.id.simpleToolbar)
        listOf(R.id.action_forward, R.id.action_delay, R.id.action_cancel).forEach { bar.act(it) }
        val actions = started(info).map { assertEquals(TaskActionActivity::class.java.name, it.component!!.className); it.getParcelableExtra<TaskActionEntity>("data")!! }
        // All three menu items open TaskActionActivity with the same entity except the action
        // code, 1, 2 and 3, in click order.
        assertEquals(listOf(1, 2, 3).map { TaskActionEntity("qt1", 3, "qt1", "一期公共区域月检", "2025-01-01 - 2035-12-31", it, "0") }, actions)

        val order = orderInfo("qr1")
        order.findViewById<SimpleToolbar>(R.id.simpleToolbar).act(R.id.action_delay)
        // For a rectification order the entity carries category 4, the order code and its planned
        // time instead.
        assertEquals(TaskActionEntity("qr1", 4, "ZG202604100001", "垃圾清运周检", "2035-06-30 18:00:00", 2, "0"),
            shadowOf(order).nextStartedActivity.getParcelableExtra<TaskActionEntity>("data"))

        taskInfo("qt4").findViewById<SimpleToolbar>(R.id.simpleToolbar).act(R.id.action_forward)
        // With an application pending, the action menu is refused with the waiting message.
        assertEquals(approvalWait, lastToast())
    }

    @Test
    fun rectificationFormChecksAndShowsRefusals() {
        val info = taskInfo("qt1")
        info.choose(0, 1)
        val form = next(info, CreateRemakeActivity::class.java)
        form.click(R.id.tv_submit)
        assertEquals("请选择整改人", lastToast())
        form.click(R.id.tv_remake_receiver)
        val picker = next(form, ManagerReceiverActivity::class.java)
        // 环境部 has no staff in 中天花园
        clickRow(picker.findViewById(R.id.ll_name), 2)
        picker.onReceiverViewClick(View(picker))
        returnResult(form, picker)
        form.click(R.id.tv_submit)
        assertEquals("请选择计划整改时间", lastToast())
        form.click(R.id.tv_remake_time)
        // Confirming the time sheet without turning any column accepts its initial time.
        ShadowDialog.getLatestDialog().window!!.decorView.views().filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        form.click(R.id.tv_submit)
        // This refusal comes from the backend, so the test waits for it; the form stays open and
        // the table still holds 9 rows, meaning no rectification was added.
        waitFor("refused") { lastToast() == "所选整改人在该项目无人员" }
        assertFalse(form.isFinishing)
        assertEquals(9, backend.rows("qualityRectifications").size)
    }

    @Test
    fun completionChecksAndReadOnlyStates() {
        val todo = orderInfo("qr1")
        todo.click(R.id.tv_submit)
        assertEquals("请填写整改情况", lastToast())
        // qr9 is expected to hold the most photos allowed, so picking another is refused at once.
        orderInfo("qr9").click(R.id.tv_pick)
        assertEquals("最多上传10张", lastToast())
        // Marking qr4 as having a pending application makes the detail refuse completion, leaving
        // its state at 5.
        backend.find("qualityRectifications", "qr4").addProperty("apply", "1")
        val pending = orderInfo("qr4")
        pending.findViewById<EditText>(R.id.edt_content).setText("已处理")
        pending.click(R.id.tv_submit)
        assertEquals(listOf(approvalWait, "5"), listOf(lastToast(), order("qr4", "state")))

        val done = orderInfo("qr3")
        assertEquals(listOf("已完成", "合格", "已清洗地面"), listOf(R.id.tv_status, R.id.tv_result, R.id.edt_content).map { done.text(it) })
        // A finished order hides both the submit area and the photo picker.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.fl_submit, R.id.tv_pick).map { done.findViewById<View>(it).visibility })
    }

    @Test
    fun rejectedRectificationGoesBackForASecondRound() {
        val check = start(QualityModifyCheckInfoActivity::class.java, Intent().putExtra("id", "qr8").putExtra("state", "1")).get()
        check.settle()
        check.click(R.id.tv_submit)
        assertEquals("请选择验收结果", lastToast())
        // The radio group's options are found by their text to choose the failing result.
        check.findViewById<View>(R.id.rg_type).views().filterIsInstance<TextView>().first { it.text == "不合格" }.performClick()
        check.click(R.id.tv_submit)
        waitFor("rejected") { check.isFinishing }
        // Rejection sends qr8 back to state 1 with first set to 2, acceptance 1 and
        // acceptanceState 2.
        assertEquals(listOf("1", "2", "1", "2"), listOf("state", "first", "acceptance", "acceptanceState").map { order("qr8", it) })

        // the rectifier (李娜, 客服部) sees it again, opened without a project as the personal page once did
        loggedIn("lina")
        // The list is started with only an index extra and no project parcel.
        val list = start(QualityModifyActivity::class.java, Intent().putExtra("index", 1)).get()
        waitFor("second round") { list.shown(1) == listOf("qr8") }
        // Without a project, the list query sends an empty propertyId.
        assertEquals("", field("api/queryQualityRectificationList", "propertyId"))
        val again = orderInfo("qr8")
        // The reopened order is labelled as a second rectification and shows the failed first
        // acceptance.
        assertEquals(listOf("二次整改", "不合格"), listOf(R.id.tv_status, R.id.tv_check_2nd).map { again.text(it) })

        val closed = start(QualityModifyCheckInfoActivity::class.java, Intent().putExtra("id", "qr3").putExtra("state", "2")).get()
        closed.settle()
        assertEquals(listOf("已完成", "合格"), listOf(closed.text(R.id.tv_status), closed.text(R.id.tv_result)))
        // A closed order opened for acceptance is read-only, with its submit area hidden.
        assertEquals(View.GONE, closed.findViewById<View>(R.id.fl_submit).visibility)
    }
}
