/*
 * Robolectric tests of the complaint, approval and visit screens. Each test logs in, starts a
 * screen with the extras its opener passes, and checks the rows each tab draws, then the records
 * the backend holds after a submit. Helpers from ComplainTestBase read and tap one tab's list,
 * answer a started picker, and take the activity a tap launched. The tests change backend rows, so
 * later steps of a test see earlier submits, for example a to-do list shrinking and its tab count
 * dropping after a record is handled.
 */
package com.sysarel.ztemployee.complain

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.google.android.material.tabs.TabLayout
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.ApprovalEntity
import com.sysarel.ztemployee.entity.HouseInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.entity.TaskActionEntity
import com.sysarel.ztemployee.ui.activity.HousePickerActivity
import com.sysarel.ztemployee.ui.approval.ApprovalActivity
import com.sysarel.ztemployee.ui.approval.ApprovalInfoActivity
import com.sysarel.ztemployee.ui.complain.ComplainActivity
import com.sysarel.ztemployee.ui.complain.ComplainInfoActivity
import com.sysarel.ztemployee.ui.complain.ComplainListActivity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.repair.DeviceRepairReceiverActivity
import com.sysarel.ztemployee.ui.repair.ManagerReceiverActivity
import com.sysarel.ztemployee.ui.repair.RepairInfoActivity
import com.sysarel.ztemployee.ui.visit.VisitInfoActivity
import com.sysarel.ztemployee.ui.visit.VisitListActivity
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** One test per job K1-K7, each from the screen's opener with its extras. */
class ComplainJobsTest : ComplainTestBase() {

    @Test
    fun k1_registerComplaint() {
        loggedIn()
        // as the home menu 用户投诉 opens it
        val form = start(ComplainActivity::class.java, app.context.intentFor<ComplainActivity>("property" to property())).get()
        // Committing before a house is chosen is refused with a toast and leaves the form open.
        form.click(R.id.tv_commit)
        assertEquals("请选择房屋", lastToast())
        form.click(R.id.tv_select_house)
        // The house picker's answer is a HouseInfoEntity; the form then loads that house's owner
        // name and phone asynchronously.
        answer(form, HousePickerActivity::class.java, Intent().putExtra("data",
            HouseInfoEntity("中天花园", "一区1栋1单元1层101", SimpleMapEntity(6, "p1-h1101", "101", null, null))))
        waitFor("owner") { form.text(R.id.tv_custom_name) == "赵敏" }
        assertEquals("13900000001", form.text(R.id.tv_custom_tel))
        form.click(R.id.tv_complain_time)
        confirmTime()
        form.findViewById<EditText>(R.id.edt_content).setText("夜里广场舞噪音扰民")
        // the 客服部 department receives it (the picker's daytime choice)
        form.click(R.id.tv_receiver)
        pickReceiver(form, DeviceRepairReceiverActivity::class.java, 3)
        form.click(R.id.tv_commit)
        waitFor("submitted") { form.isFinishing }
        assertEquals("提交成功", lastToast())
        // housesInfo is the project name joined directly to the house text, with no separator. The
        // receiver is the picked department, and state "1" is the state a new complaint is stored
        // with.
        val row = backend.rows("complaints").last()
        assertEquals(listOf("中天花园一区1栋1单元1层101", "赵敏", "夜里广场舞噪音扰民", "客服部", "1"),
            listOf("housesInfo", "complaintUser", "content", "receiverUser", "state").map { row.str(it) })
        // the list opens at its 已提交 tab, the new complaint first
        val list = next(form, ComplainListActivity::class.java)
        // Following the form's finish, the list opens with the new complaint's generated code
        // ahead of the existing one.
        assertRows(listOf(row.str("code")!!, "TS20240500001"), list.tabList(R.id.vp_complain, R.id.rv_quality), R.id.tv_num)
    }

    @Test
    fun k2_complaintListsByState() {
        loggedIn()
        // as the to-do screen opens it: the 待处理 tab, with the number of complaints 张伟 handles
        val list = start(ComplainListActivity::class.java, app.context.intentFor<ComplainListActivity>("property" to property(), "index" to 2)).get()
        assertRows(listOf("TS20240500003", "TS20240500002", "TS20240500008"), list.tabList(R.id.vp_complain, R.id.rv_quality), R.id.tv_num)
        // The tab title gets its count in parentheses once the count request answers, hence the
        // wait.
        waitFor("count") { list.findViewById<TabLayout>(R.id.tab_complain).getTabAt(2)!!.text == "待处理(2)" }
        list.search("钱进")
        // The search narrows the current tab to rows matching the owner name.
        assertRows(listOf("TS20240500002"), list.tabList(R.id.vp_complain, R.id.rv_quality), R.id.tv_num)
        // every state, with the same search
        val all = list.tabList(R.id.vp_complain, R.id.rv_quality, 0)
        // Tab 0 keeps the same search text and lists rows of every state.
        assertRows(listOf("TS20240500002", "TS20240500005"), all, R.id.tv_num)
        assertEquals(listOf("待处理", "已完成"), texts(all, R.id.tv_status))
        clickRow(all, 1)
        val info = started(list, ComplainInfoActivity::class.java)
        // The info screen receives the row's id and code, plus type "1".
        assertEquals(listOf("c5", "TS20240500005", "1"), listOf("id", "code", "type").map { info.getStringExtra(it) })
    }

    @Test
    fun k3_complaintDetail() {
        loggedIn()
        val list = start(ComplainListActivity::class.java, app.context.intentFor<ComplainListActivity>("property" to property(), "index" to 2)).get()
        val todo = list.tabList(R.id.vp_complain, R.id.rv_quality)
        assertRows(listOf("TS20240500003", "TS20240500002", "TS20240500008"), todo, R.id.tv_num)
        clickRow(todo, 1)
        val info = next(list, ComplainInfoActivity::class.java)
        // The detail screen counts as loaded once its status label shows the pending state.
        waitFor("details") { info.text(R.id.tv_status) == "待处理" }
        assertTrue(info.text(R.id.tv_remain_time).startsWith("剩余时间："))
        // forward, delay and cancel open the application form with the task
        listOf(R.id.action_forward to 1, R.id.action_delay to 2, R.id.action_cancel to 3).forEach { (item, action) ->
            toolbarAction(info, item)
            // Each toolbar item starts TaskActionActivity with the same entity except its action
            // value: 1 forward, 2 delay, 3 cancel.
            assertEquals(TaskActionEntity("c2", 8, "TS20240500002", "用户投诉", "2030-06-01 18:00", action, "0"),
                started(info, TaskActionActivity::class.java).getParcelableExtra("data"))
        }
        // handled, with a photo
        info.findViewById<EditText>(R.id.edt_content).setText("已安排保洁清理")
        pickPhoto(info, R.id.tv_pick)
        // The submit waits until the photo is in the image list, since the upload is asynchronous.
        waitFor("photo") { info.findViewById<RecyclerView>(R.id.rv_images).adapter!!.itemCount == 1 }
        info.click(R.id.tv_submit)
        waitFor("handled") { info.isFinishing }
        val handled = backend.find("complaints", "c2")
        // Handling sets state "3" and adds a record whose result is the typed text. The image
        // URL's last path part must match an uploaded file.
        assertEquals("3", handled.str("state"))
        val record = handled.getAsJsonArray("list")[0].asJsonObject
        assertEquals("已安排保洁清理", record.str("result"))
        assertTrue(backend.uploads.containsKey(record.str("imgUrl")!!.substringAfterLast("/")))
        // The handled complaint leaves the already-open to-do tab, and its count falls to 1.
        assertRows(listOf("TS20240500003", "TS20240500008"), todo, R.id.tv_num)
        waitFor("count") { list.findViewById<TabLayout>(R.id.tab_complain).getTabAt(2)!!.text == "待处理(1)" }
        // the return visit of a handled complaint, by its visitor
        val visit = start(ComplainInfoActivity::class.java, app.context.intentFor<ComplainInfoActivity>("id" to "c4", "code" to "TS20240500004", "type" to "1")).get()
        waitFor("details") { visit.text(R.id.tv_status) == "待回访" }
        visit.findViewById<RadioButton>(R.id.rb_yes).performClick()
        visit.click(R.id.tv_submit)
        waitFor("visited") { visit.isFinishing }
        assertEquals("4", backend.find("complaints", "c4").str("state"))
    }

    @Test
    fun k4_approvalListsByState() {
        loggedIn()
        // as the home menu 审批 opens it: every application 张伟 made or reviews in the project, newest first
        val list = start(ApprovalActivity::class.java, app.context.intentFor<ApprovalActivity>("property" to property())).get()
        val all = list.tabList(R.id.vp_approval, R.id.rv_approval)
        // Tab 0 lists all six in this order with these statuses, which is the order later tabs are
        // compared against.
        assertRows(listOf("小区门禁卡失灵", "厨房水管漏水", "绿化带被占用", "夜间巡逻", "五月品质检查", "重复投诉"), all, R.id.tv_content)
        assertEquals(listOf("待审批", "待审批", "已提交", "已通过", "已拒绝", "已撤销"), texts(all, R.id.tv_status))
        assertRows(listOf("小区门禁卡失灵", "厨房水管漏水"), list.tabList(R.id.vp_approval, R.id.rv_approval, 2), R.id.tv_content)
        val mine = list.tabList(R.id.vp_approval, R.id.rv_approval, 1)
        assertRows(listOf("绿化带被占用"), mine, R.id.tv_content)
        clickRow(mine, 0)
        // Clicking a row starts the info screen with the whole ApprovalEntity under "data".
        assertEquals("a1", started(list, ApprovalInfoActivity::class.java).getParcelableExtra<ApprovalEntity>("data")!!.id)
    }

    @Test
    fun k5_approvalDetail() {
        loggedIn()
        // 李娜 asks to void her quality task qt7 and to forward her repair r6 to 张伟
        post("api/saveTaskReview", "taskIds" to "qt7", "type" to "3", "category" to "3", "applyDirections" to "重复任务", username = "lina")
        post("api/saveTaskReview", "taskIds" to "r6", "type" to "2", "category" to "1", "nowUserId" to "1001", "applyDirections" to "交接", username = "lina")
        val list = start(ApprovalActivity::class.java, app.context.intentFor<ApprovalActivity>("property" to property())).get()
        val todo = list.tabList(R.id.vp_approval, R.id.rv_approval, 2)
        // Clicks a row by its content text rather than its position, because each answer reloads
        // the list and shifts positions. It waits for both the finish and the row's removal.
        fun review(name: String, button: Int) {
            waitFor(name) { name in texts(todo, R.id.tv_content) }
            clickRow(todo, texts(todo, R.id.tv_content).indexOf(name))
            val info = next(list, ApprovalInfoActivity::class.java)
            info.click(button)
            waitFor("answered and the list reloaded") { info.isFinishing && name !in texts(todo, R.id.tv_content) }
        }
        // a refused void leaves the quality task free again, as 不同意; an agreed forward gives the repair to 张伟, free
        review("一期公共区域月检", R.id.tv_disagree)
        // The refused void puts the quality task back to state "5" with apply "0".
        assertEquals(listOf("5", "0"), listOf("state", "apply").map { backend.find("qualityTasks", "qt7").str(it) })
        review("水泵异响", R.id.tv_agree)
        // The agreed forward moves the repair's handler to the reviewer and sets state "5" and
        // apply "0".
        assertEquals(listOf("1001", "张伟", "5", "0"), listOf("handlerUserId", "handlerUser", "state", "apply").map { backend.find("repairs", "r6").str(it) })
        assertRows(listOf("小区门禁卡失灵", "厨房水管漏水"), todo, R.id.tv_content)
        // the reviewer agrees to void the complaint c3; the list no longer has it
        clickRow(todo, 0)
        val agree = next(list, ApprovalInfoActivity::class.java)
        agree.findViewById<EditText>(R.id.edt_content).setText("同意作废")
        agree.click(R.id.tv_agree)
        waitFor("agreed") { agree.isFinishing }
        // Agreeing stores state "1" with the typed remarks, and the complaint it voids gets state
        // "5".
        assertEquals(listOf("1", "同意作废"), listOf("state", "reviewDirections").map { backend.find("taskReviews", "a6").str(it) })
        assertEquals("5", backend.find("complaints", "c3").str("state"))
        assertRows(listOf("厨房水管漏水"), todo, R.id.tv_content)
        // opens the repair task it is about, then refuses
        clickRow(todo, 0)
        val refuse = next(list, ApprovalInfoActivity::class.java)
        // tv_right opens the repair task the application is about, with its id, state "0" and
        // repairType 2.
        refuse.click(R.id.tv_right)
        val task = started(refuse, RepairInfoActivity::class.java)
        assertEquals(listOf("r1", "0", 2), listOf(task.getStringExtra("id"), task.getStringExtra("state"), task.getIntExtra("repairType", 0)))
        refuse.click(R.id.tv_disagree)
        waitFor("refused") { refuse.isFinishing }
        // Refusing stores state "2" on the application.
        assertEquals("2", backend.find("taskReviews", "a2").str("state"))
        // the applicant withdraws his own
        val mine = list.tabList(R.id.vp_approval, R.id.rv_approval, 1)
        assertRows(listOf("绿化带被占用"), mine, R.id.tv_content)
        clickRow(mine, 0)
        val withdraw = next(list, ApprovalInfoActivity::class.java)
        // Withdrawing one's own application stores state "3".
        withdraw.click(R.id.tv_submit)
        waitFor("withdrawn") { withdraw.isFinishing }
        assertEquals("3", backend.find("taskReviews", "a1").str("state"))
        // the agreed ones; a patrol task opens with its state as the patrol screen reads it
        val agreed = list.tabList(R.id.vp_approval, R.id.rv_approval, 3)
        assertRows(listOf("水泵异响", "小区门禁卡失灵", "夜间巡逻"), agreed, R.id.tv_content)
        clickRow(agreed, 2)
        next(list, ApprovalInfoActivity::class.java).apply { click(R.id.tv_right) }.let {
            // A patrol task opens TaskInfoActivity with state "1".
            assertEquals("1", started(it, TaskInfoActivity::class.java).getStringExtra("state"))
        }
    }

    @Test
    fun k6_visitListsByState() {
        loggedIn()
        // as the to-do screen opens it: the 待拜访 tab, with the number of visits 张伟 makes
        val list = start(VisitListActivity::class.java, app.context.intentFor<VisitListActivity>("property" to property(), "index" to 1)).get()
        val todo = list.tabList(R.id.vp_visit, R.id.rv_quality)
        assertRows(listOf("BF20240500008", "BF20240500002", "BF20240500001"), todo, R.id.tv_num)
        waitFor("count") { list.findViewById<TabLayout>(R.id.tab_visit).getTabAt(1)!!.text == "待拜访(2)" }
        list.search("无此业主")
        // A search matching no owner empties the tab; the next search restores one row.
        assertRows(emptyList(), todo, R.id.tv_num)
        list.search("孙丽")
        assertRows(listOf("BF20240500008"), todo, R.id.tv_num)
        val all = list.tabList(R.id.vp_visit, R.id.rv_quality, 0)
        assertRows(listOf("BF20240500006", "BF20240500008", "BF20240500003"), all, R.id.tv_num)
        // Tab 0 shows each row's state tag in the same order as the codes.
        assertEquals(listOf("待分配", "待拜访", "待整改"), texts(all, R.id.tv_tags))
        clickRow(all, 1)
        // The visit screen is started for a result, with the row's id, type 1 and the project.
        val asked = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(VisitInfoActivity::class.java.name, asked.component?.className)
        assertEquals(listOf("v8", 1, "p1"), listOf(asked.getStringExtra("id"), asked.getIntExtra("type", 0), asked.getParcelableExtra<PropertyEntity>("property")!!.id))
        // a finished visit's card shows no start lines, whichever card its row showed before
        list.search("钱进")
        assertRows(listOf("BF20240500002", "BF20240500005"), all, R.id.tv_num)
        // The finished visit's describe line is empty, even though the list reuses row views
        // between searches.
        assertEquals(listOf("计划时间\n拜访人员", ""), texts(all, R.id.tv_describe_start))
    }

    @Test
    fun k7_handleVisit() {
        loggedIn()
        // Storage permission is granted before the screens start, so no permission prompt is
        // started.
        shadowOf(app.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Opens a visit directly and waits until its details have loaded, since every action on it
        // reads visitInfo.
        fun open(id: String) = start(VisitInfoActivity::class.java,
            app.context.intentFor<VisitInfoActivity>("id" to id, "type" to 1, "property" to property())).get().also { v -> waitFor("visit $id") { v.visitInfo != null } }
        // from the list: notes, the owner's signed form, a recording, and a rectification by 客服部
        val list = start(VisitListActivity::class.java, app.context.intentFor<VisitListActivity>("property" to property(), "index" to 1)).get()
        val todo = list.tabList(R.id.vp_visit, R.id.rv_quality)
        assertRows(listOf("BF20240500008", "BF20240500002", "BF20240500001"), todo, R.id.tv_num)
        clickRow(todo, 2)
        val visit = next(list, VisitInfoActivity::class.java)
        waitFor("visit v1") { visit.visitInfo != null }
        visit.findViewById<EditText>(R.id.edt_content).setText("楼道灯损坏，需更换")
        // uploaded = false, so the signed form is awaited through the screen's sign value instead.
        pickPhoto(visit, R.id.iv_up_sign, uploaded = false)
        waitFor("signed form") { visit.sign.isNotEmpty() }
        // A 32-byte file stands as the recording; answer returns its file URI to whatever the
        // voice button started.
        val audio = File(visit.cacheDir, "note.mp3").apply { writeBytes(ByteArray(32)) }
        visit.click(R.id.iv_up_voice)
        answer(visit, null, Intent().setData(Uri.fromFile(audio)))
        waitFor("recording") { visit.findViewById<View>(R.id.ll_audio).visibility == View.VISIBLE }
        visit.findViewById<RadioButton>(R.id.rb_yes).performClick()
        visit.click(R.id.tv_receiver)
        pickReceiver(visit, ManagerReceiverActivity::class.java, 3)
        visit.click(R.id.tv_time)
        // The time picker is the last view added to the content frame, and its confirm button is
        // clicked there.
        visit.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }.findViewById<View>(R.id.tv_confirm).performClick()
        visit.click(R.id.tv_ok)
        waitFor("visited") { visit.isFinishing }
        // Success toasts and sets RESULT_OK, so the list can reload.
        assertEquals("提交成功" to Activity.RESULT_OK, lastToast() to shadowOf(visit).resultCode)
        val v1 = backend.find("visits", "v1")
        // Choosing yes with a receiver sends the visit to rectification: state "3", the picked
        // department and the typed feedback.
        assertEquals(listOf("3", "客服部", "楼道灯损坏，需更换"), listOf("state", "rectificationUser", "feedback").map { v1.str(it) })
        assertTrue(listOf("visitImg", "audioUrl").all { backend.uploads.containsKey(v1.str(it)!!.substringAfterLast("/")) })
        // The handled visit leaves the to-do tab, and the tab count falls to 1.
        assertRows(listOf("BF20240500008", "BF20240500002"), todo, R.id.tv_num)
        waitFor("count") { list.findViewById<TabLayout>(R.id.tab_visit).getTabAt(1)!!.text == "待拜访(1)" }
        // rectify: 张伟 of 工程部 rectifies v3
        val rectify = open("v3")
        rectify.findViewById<EditText>(R.id.edt_change).setText("外墙已重新防水")
        rectify.click(R.id.tv_ok)
        waitFor("rectified") { rectify.isFinishing }
        // The rectifier's submit moves v3 to state "4".
        assertEquals("4", backend.find("visits", "v3").str("state"))
        // accept: 张伟 visited v4 and accepts its rectification
        val accept = open("v4")
        accept.click(R.id.tv_ok)
        waitFor("accepted") { accept.isFinishing }
        // The visitor's acceptance moves v4 to state "5".
        assertEquals("5", backend.find("visits", "v4").str("state"))
    }
}
