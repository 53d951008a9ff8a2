/*
 * Robolectric tests that drive the complaint form, complaint detail, approval detail and visit
 * screens against the test backend, asserting toasts, view visibility and the rows the backend
 * ends up holding. Each test logs in, starts a screen, taps its views and feeds back picker
 * results through `answer`, waiting where a server round trip has to finish first. Form checks use
 * a list of pairs: tapping submit before each fix proves the form reports the missing fields in
 * exactly that order. Some tests edit backend rows while a screen is open, to show how a stale
 * screen reacts.
 */
package com.sysarel.ztemployee.complain

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.approval.ApprovalActivity
import com.sysarel.ztemployee.ui.approval.ApprovalInfoActivity
import com.sysarel.ztemployee.ui.complain.ComplainActivity
import com.sysarel.ztemployee.ui.complain.ComplainInfoActivity
import com.sysarel.ztemployee.ui.complain.ComplainListActivity
import com.sysarel.ztemployee.ui.repair.DeviceRepairReceiverActivity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.visit.VisitInfoActivity
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The checks, branches and refusals the complaint, approval and visit jobs rest on. */
class ComplainRulesTest : ComplainTestBase() {

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as hidden; the view with that id
     * must exist in the hierarchy.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun complaintFormChecksEachFieldInTurn() {
        loggedIn()
        start(ComplainActivity::class.java).get().click(R.id.tv_select_house)
        assertEquals("请先选择楼盘", lastToast())
        // The first screen had no property extra and refused the house picker; this second one
        // gets one, so picking a house is allowed.
        val form = start(ComplainActivity::class.java, app.context.intentFor<ComplainActivity>("property" to property())).get()
        form.click(R.id.tv_receiver)
        assertEquals("请先选择房屋", lastToast())
        // a house without an owner: the lookup's refusal shows, the house stays picked
        form.click(R.id.tv_select_house)
        // `answer` asserts that the last screen started for a result was the house picker, then
        // delivers RESULT_OK with this house.
        answer(form, HousePickerActivity::class.java, Intent().putExtra("data",
            HouseInfoEntity("中天花园", "一区1栋1单元2层201", SimpleMapEntity(6, "p1-h1201", "201", null, null))))
        // The owner lookup is asynchronous, so the refusal is only checked once it has arrived.
        waitFor("refusal") { lastToast() == "该房屋暂无业主" }
        // Each pair holds the refusal expected while one field is empty and the action that fills
        // that field; their order is the order the form checks in.
        val steps = listOf<Pair<String, () -> Unit>>(
            "请填写客户姓名" to { form.findViewById<EditText>(R.id.tv_custom_name).setText("吴昊") },
            "请填写客户电话" to { form.findViewById<EditText>(R.id.tv_custom_tel).setText("13900000009") },
            "请选择投诉时间" to { form.click(R.id.tv_complain_time); confirmTime() },
            "请输入投诉内容" to { form.findViewById<EditText>(R.id.edt_content).setText("快递柜占用消防通道") },
            "请选择接收人" to { form.click(R.id.tv_receiver)
                // This receiver reply is what makes the plan-time row appear, and that row is
                // checked after the loop.
                answer(form, DeviceRepairReceiverActivity::class.java, Intent().putExtra("typeId", 4).putExtra("receiverId", "1002").putExtra("name", "李娜")) })
        // Tap, assert, then fix: after the last fix all five fields are filled, and the next
        // commit reaches the plan-time check.
        steps.forEach { (refusal, fix) ->
            form.click(R.id.tv_commit)
            assertEquals(refusal, lastToast())
            fix()
        }
        // an employee (the picker offers them at night) needs a plan time, and then has the complaint to handle
        assertTrue(form.window.decorView.shown(R.id.ll_time))
        form.click(R.id.tv_commit)
        assertEquals("请选择计划整改时间", lastToast())
        form.click(R.id.tv_time)
        confirmTime()
        form.click(R.id.tv_commit)
        waitFor("submitted") { form.isFinishing }
        val row = backend.rows("complaints").last()
        // The stored row must carry state 2, the plan time exactly as the screen shows it, and the
        // picked receiver's name; the row is read under its key `plamTime`.
        assertEquals(listOf("2", form.text(R.id.tv_time), "李娜"), listOf("state", "plamTime", "receiverUser").map { row.str(it) })
    }

    @Test
    fun complaintDetailFollowsStateRoleAndApplications() {
        loggedIn()
        // The wait ends on either a loaded status or a closing screen, because an unknown id
        // finishes the activity instead of loading.
        fun open(id: String) = start(ComplainInfoActivity::class.java, app.context.intentFor<ComplainInfoActivity>("id" to id, "type" to "1")).get()
            .also { c -> waitFor("complaint $id") { c.text(R.id.tv_status).isNotEmpty() || c.isFinishing } }
        // an application waits for approval: no action, no handling; past its plan time
        val waiting = open("c8")
        assertEquals("任务已超时", waiting.text(R.id.tv_remain_time))
        // `toolbarAction` fires the toolbar menu item through the menu itself and then idles, so
        // the refusal toast can be read straight away.
        toolbarAction(waiting, R.id.action_delay)
        assertEquals("该任务有申请正在审批中，请等待审批结果", lastToast())
        waiting.click(R.id.tv_submit)
        assertEquals("该任务有申请正在审批中，请等待审批结果", lastToast())
        // 李娜's complaint: 张伟 may only look; submitted, done and void ones too
        assertEquals(listOf(false, false), open("c3").window.decorView.let { listOf(it.shown(R.id.ll_handle), it.shown(R.id.fl_submit)) })
        assertEquals("已提交" to false, open("c1").let { it.text(R.id.tv_status) to it.window.decorView.shown(R.id.fl_submit) })
        val done = open("c5")
        assertEquals("已完成", done.text(R.id.tv_status))
        // A completed complaint lists its two handling records.
        assertEquals(2, done.findViewById<RecyclerView>(R.id.rv_handle).adapter!!.itemCount)
        // handling needs its text; a return visit needs its result
        val handle = open("c2")
        handle.click(R.id.tv_submit)
        assertEquals("请填写整改情况", lastToast())
        val visit = open("c4")
        visit.click(R.id.tv_submit)
        assertEquals("请选择回访结果", lastToast())
        // an unsatisfied owner sends it back to be handled
        visit.findViewById<RadioGroup>(R.id.rg_type).getChildAt(1).performClick()
        visit.click(R.id.tv_submit)
        waitFor("visited") { visit.isFinishing }
        assertEquals("2", backend.find("complaints", "c4").str("state"))
        // handled meanwhile by someone else: the refusal shows and the screen stays
        backend.find("complaints", "c2").addProperty("state", 3)
        handle.findViewById<EditText>(R.id.edt_content).setText("已处理")
        handle.click(R.id.tv_submit)
        waitFor("refusal") { lastToast() == "投诉状态已变更" }
        assertFalse(handle.isFinishing)
        // an unknown complaint closes its screen
        assertTrue(open("c99").isFinishing)
        assertEquals("记录不存在", lastToast())
        // only the return visitor reviews
        loggedIn("lina")
        assertFalse(open("c4").window.decorView.shown(R.id.ll_review))
    }

    @Test
    fun approvalDetailByRoleAndState() {
        loggedIn("lina")
        val list = start(ApprovalActivity::class.java, app.context.intentFor<ApprovalActivity>("property" to property())).get()
        // Tab 1 holds the applications this user submitted.
        val mine = list.tabList(R.id.vp_approval, R.id.rv_approval, 1)
        assertRows(listOf("小区门禁卡失灵", "厨房水管漏水"), mine, R.id.tv_content)
        clickRow(mine, 1)
        // her own pending application: withdraw only
        val own = next(list, ApprovalInfoActivity::class.java)
        // The order is submit button, options, comment: only the withdraw button shows.
        assertEquals(listOf(true, false, false), own.window.decorView.let { v -> listOf(R.id.fl_submit, R.id.ll_options, R.id.ll_comment).map { v.shown(it) } })
        // The right-hand text joins the task type and its code with a newline.
        assertEquals("报修任务\nBX20240500001", own.text(R.id.tv_right))
        // one she refused: read only
        val refused = list.tabList(R.id.vp_approval, R.id.rv_approval, 4)
        assertRows(listOf("五月品质检查"), refused, R.id.tv_content)
        clickRow(refused, 0)
        val shut = next(list, ApprovalInfoActivity::class.java)
        assertEquals(listOf(false, false), shut.window.decorView.let { v -> listOf(R.id.fl_submit, R.id.ll_options).map { v.shown(it) } })
        // reviewed meanwhile: the withdrawal is refused and the screen stays
        backend.find("taskReviews", "a2").addProperty("state", 1)
        own.click(R.id.tv_submit)
        waitFor("refusal") { lastToast() == "该申请已处理" }
        assertFalse(own.isFinishing)
    }

    @Test
    fun visitChecksAndWhoMayAct() {
        loggedIn()
        fun open(id: String) = start(VisitInfoActivity::class.java,
            app.context.intentFor<VisitInfoActivity>("id" to id, "type" to 1, "property" to property())).get().also { v -> waitFor("visit $id") { v.visitInfo != null } }
        // 李娜's visit: read only
        assertFalse(open("v2").window.decorView.shown(R.id.tv_ok))
        val visit = open("v1")
        val steps = listOf<Pair<String, () -> Unit>>(
            "请填写拜访情况" to { visit.findViewById<EditText>(R.id.edt_content).setText("业主无意见"); visit.findViewById<RadioButton>(R.id.rb_yes).performClick() },
            "请选择整改人" to { visit.click(R.id.tv_receiver)
                answer(visit, ManagerReceiverActivity::class.java, Intent().putExtra("receiverId", "7").putExtra("name", "客服部")) },
            "请选择计划处理时间" to { visit.findViewById<RadioGroup>(R.id.rg_rlt).getChildAt(1).performClick() })
        steps.forEach { (refusal, fix) ->
            visit.click(R.id.tv_ok)
            assertEquals(refusal, lastToast())
            fix()
        }
        // With the three fields filled, the next refusal is about the missing signed form.
        visit.click(R.id.tv_ok)
        assertEquals("请上传业主签字拜访表", lastToast())
        // the recording: storage permission first, then an audio file of a known kind
        visit.click(R.id.iv_up_voice)
        assertEquals("需要权限", lastToast())
        shadowOf(app.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Activities that earlier taps left queued are cleared, so `answer` sees the chooser
        // started by the next tap.
        shadowOf(visit).clearNextStartedActivities()
        listOf("notes.txt" to "请选择音频文件", "notes" to "无法访问该文件").forEach { (name, refusal) ->
            visit.click(R.id.iv_up_voice)
            // Passing null as the class makes `answer` require a started intent with no component,
            // which is what a chooser intent has.
            answer(visit, null, Intent().setData(Uri.parse("file:///sdcard/Music/$name")))
            assertEquals(refusal, lastToast())
        }
        // a rectification needs its text
        val rectify = open("v3")
        rectify.click(R.id.tv_ok)
        assertEquals("请填写整改情况", lastToast())
        // a failed acceptance goes back to the rectifier
        val accept = open("v4")
        accept.findViewById<RadioGroup>(R.id.rg_pass).getChildAt(1).performClick()
        accept.click(R.id.tv_ok)
        waitFor("rejected") { accept.isFinishing }
        val v4 = backend.find("visits", "v4")
        // A failed acceptance sets state 3 and appends a history entry whose `visitState` carries
        // the failure text.
        assertEquals("3" to "验收不通过", v4.str("state") to v4.getAsJsonArray("lis").last().asJsonObject.str("visitState"))
        // the server gone: a failed upload says so and ends the loading
        backend.stop()
        pickPhoto(visit, R.id.iv_up_sign, uploaded = false)
        waitFor("failure") { lastToast() == "网络连接失败，请稍后重试" }
        // The loading indicator must be off once the failure is reported.
        assertFalse(visit.loading())
    }
}
