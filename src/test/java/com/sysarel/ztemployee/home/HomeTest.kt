/*
 * Runs the home page from a given location and follows each menu entry, header button, badge and
 * offline table that it drives. The location decides the default project: nearGarden leads to p1,
 * 中天花园, and nearSquare to 中天广场. The intents are read through shadowOf(...).nextStartedActivity or
 * next. The offline tables are read through the getDatabase queries, with a wait wherever the
 * cache fills after the screen opens.
 */
package com.sysarel.ztemployee.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.ui.door.DoorListActivity
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.MenuEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.entity.SimpleMapEntity
import com.sysarel.ztemployee.extension.getDatabase
import com.sysarel.ztemployee.ui.activity.MessageActivity
import com.sysarel.ztemployee.ui.activity.MessageInfoActivity
import com.sysarel.ztemployee.ui.activity.MyHouseActivity
import com.sysarel.ztemployee.ui.activity.ReceiveMoneyActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.activity.TaskMsgActivity
import com.sysarel.ztemployee.ui.activity.WebViewActivity
import com.sysarel.ztemployee.ui.approval.ApprovalActivity
import com.sysarel.ztemployee.ui.complain.ComplainListActivity
import com.sysarel.ztemployee.ui.notice.NoticeActivity
import com.sysarel.ztemployee.ui.patrol.PatrolActivity
import com.sysarel.ztemployee.ui.quality.QualityModifyActivity
import com.sysarel.ztemployee.ui.quality.QualityTaskActivity
import com.sysarel.ztemployee.ui.repair.RepairDraftActivity
import com.sysarel.ztemployee.ui.repair.RepairHistoryActivity
import com.sysarel.ztemployee.ui.visit.VisitListActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.viewmodel.HomeViewModel
import androidx.lifecycle.ViewModelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : HomeTestBase() {

    /**
     * Opening here makes p1 the project the entries pass on.
     */
    private val nearGarden = 114.30 to 30.59
    /**
     * Opening here makes 中天广场 the default project.
     */
    private val nearSquare = 114.25 to 30.60

    /**
     * The menu grid of the home fragment shown by main.
     */
    private fun menu(main: MainActivity) = home(main).requireView().findViewById<RecyclerView>(R.id.rv_menus)

    /** M2: the grid holds the entries zhangwei may use, and each opens its screen with the project. */
    @Test
    fun menuEntriesOpenTheirScreens() {
        val main = main(lngLat = nearGarden)
        val rv = menu(main)
        @Suppress("UNCHECKED_CAST")
        val texts = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<MenuEntity, *>).data.map { it.text }
        assertEquals(listOf("驾驶舱", "报修", "任务转派", "综合巡逻", "访客放行", "品质检查", "审批", "公告", "房屋档案", "业主档案",
            "设备档案", "报表概览", "工单分配", "业主拜访", "用户投诉"), texts)
        // Taps each entry in turn and tags the intent it started with the screen's short name and
        // its first matching extra.
        val opened = texts.indices.map { i ->
            clickRow(rv, i)
            val intent = shadowOf(main).nextStartedActivity
            // The tag falls through four kinds of extra: the property id, then the SimpleMapEntity
            // id with houseFile, then "cockpit", then the type or -1. So 房屋档案 gives "p1:true", and
            // 公告, which carries none of these extras, gives -1.
            val project = intent.getParcelableExtra<PropertyEntity>("property")?.id
                ?: intent.getParcelableExtra<SimpleMapEntity>("data")?.let { "${it.id}:${intent.getBooleanExtra("houseFile", false)}" }
                ?: if (intent.getBooleanExtra("isCockpit", false)) "cockpit" else intent.getIntExtra("type", -1).toString()
            intent.component!!.shortClassName.substringAfterLast('.') + "/" + project
        }
        // ReportFormActivity appears twice: 驾驶舱 is tagged cockpit, and 报表概览 has no type, giving
        // -1.
        assertEquals(listOf("ReportFormActivity/cockpit", "RepairTypeActivity/p1", "TaskForwardActivity/p1", "PatrolActivity/p1",
            "ScannerActivity/p1", "QualityTypeActivity/p1", "ApprovalActivity/p1", "NoticeActivity/-1", "HousePickerActivity/p1:true",
            "OwnerActivity/p1", "DeviceActivity/p1", "ReportFormActivity/-1", "DispatchActivity/p1", "VisitListActivity/p1",
            "ComplainActivity/p1"), opened)
        // the header buttons
        val view = home(main).requireView()
        view.findViewById<View>(R.id.tv_scanner).performClick()
        // The scanner header button passes type 7.
        assertEquals(7, next(main, ScannerActivity::class.java).intent.getIntExtra("type", 0))
        view.findViewById<View>(R.id.tv_receive).performClick()
        assertEquals("p1", next(main, ReceiveMoneyActivity::class.java).intent.getParcelableExtra<PropertyEntity>("property")!!.id)
        view.findViewById<View>(R.id.tv_open_door).performClick()
        val door = shadowOf(main).nextStartedActivity
        assertEquals(DoorListActivity::class.java.name, door.component!!.className)
        // The door list gets the project's name and id as plain string extras.
        assertEquals("中天花园·一期/p1", door.getStringExtra("propertyName") + "/" + door.getStringExtra("propertyId"))
    }

    /** M3: the nearest project becomes the default; the picker lists the user's projects and switches. */
    @Test
    fun defaultProjectByLocationAndPicker() {
        val main = main(lngLat = nearSquare)
        // 30.60 is sent as 30.6, the text form of the Double.
        assertEquals("114.25,30.6", called("api/getInitProperty").single()["lonLat"])
        val tvHouse = home(main).requireView().findViewById<TextView>(R.id.tv_house)
        assertEquals("中天广场", tvHouse.text.toString())
        tvHouse.performClick()
        val picker = next(main, MyHouseActivity::class.java)
        val rv = picker.findViewById<RecyclerView>(R.id.rv_houses)
        waitFor("projects") { rv.adapter!!.itemCount == 2 }
        // Row 0 is 中天花园, and picking it finishes the picker.
        clickRow(rv, 0)
        assertTrue(picker.isFinishing)
        returnResult(main, picker)
        assertEquals("中天花园", tvHouse.text.toString())
        assertEquals("p1", home(main).property!!.id)
        // Switching to p1 leads to to-do queries for p1.
        waitFor("offline queries of p1") { called("api/queryAllToDoTask").any { it["propertyId"] == "p1" } }
    }

    /** M4: choosing a project fills the offline tables; another project replaces them. */
    @Test
    fun offlineCacheFollowsTheProject() {
        val main = main(lngLat = nearGarden)
        val db = main.getDatabase()
        // Waits for all three tables: the SB1001 device, the two patrol tasks of 1001 and the d1
        // checks of type 2.
        waitFor("cache of p1") { db.queryDevice("SB1001").isNotEmpty() && db.queryTask("1001").size == 2 && db.queryDeviceCheck("d1", 2).isNotEmpty() }
        assertEquals("生活水泵", db.queryDevice("SB1002").single().name)
        assertEquals(listOf("dc1"), db.queryDeviceCheck("d1", 3).map { it.id })
        assertEquals(setOf("早班巡逻", "夜班巡逻"), db.queryTask("1001").map { it.task.name }.toSet())
        // pt1 carries two patrol situations.
        assertEquals(2, db.queryTask("1001").first { it.task.id == "pt1" }.task.patrolSituation!!.size)
        // Maintenance info for the offline tables is requested once.
        assertEquals(1, called("api/queryOffDeviceMaintenanceInfo").size)

        home(main).requireView().findViewById<View>(R.id.tv_house).performClick()
        val picker = next(main, MyHouseActivity::class.java)
        waitFor("projects") { picker.findViewById<RecyclerView>(R.id.rv_houses).adapter!!.itemCount == 2 }
        // Row 1 is the second project.
        clickRow(picker.findViewById<RecyclerView>(R.id.rv_houses), 1)
        returnResult(main, picker)
        // The p1 device SB1001 disappears and d4's checks appear, so the cache is replaced rather
        // than merged.
        waitFor("cache of p2") { db.queryDevice("SB1001").isEmpty() && db.queryDeviceCheck("d4", 3).isNotEmpty() }
        assertEquals(listOf("dc4"), db.queryDeviceCheck("d4", 3).map { it.id })
    }

    /** M4: a task kept for another user of the phone (lina, pt1 forwarded to her) stays hers when zhangwei's home keeps pt1 again. */
    @Test
    fun offlineTaskKeptPerUser() {
        val db = app.context.getDatabase()
        // The copy for 1002 exists before the home page first opens.
        db.insertTask("1002", "pt1", """{"id":"pt1","name":"早班巡逻(李娜)"}""")
        main(lngLat = nearGarden)
        waitFor("zhangwei's copy") { db.queryTask("1001").size == 2 }
        // Renames pt1 on the backend between the two home openings.
        backend.find("patrolTasks", "pt1").addProperty("name", "早班巡逻(改)")
        main(lngLat = nearGarden)
        waitFor("kept again") { db.queryTask("1001").any { it.task.name == "早班巡逻(改)" } }
        // 1002's copy keeps its own name.
        assertEquals("早班巡逻(李娜)", db.queryTask("1002").single().task.name)
    }

    /** M5: to-do count and unread dot; a failed repair draft brings the reminder that opens the drafts. */
    @Test
    fun badgesAndDraftReminder() {
        // The stored draft is what brings up the reminder.
        app.context.getDatabase().insertDraft(1, "{\"content\":\"水管漏水\"}")
        val main = main(lngLat = nearGarden)
        val view = home(main).requireView()
        waitFor("badges") { view.findViewById<TextView>(R.id.tv_task_num).visibility == View.VISIBLE && view.findViewById<View>(R.id.iv_dot).visibility == View.VISIBLE }
        // The to-do badge shows 8.
        assertEquals("8", view.findViewById<TextView>(R.id.tv_task_num).text.toString())
        val reminder = home(main).childFragmentManager.fragments.filterIsInstance<AlertDialog>().single()
        assertEquals("您有报修申请提交失败，\n请尽快提交", reminder.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
        // 确定 opens the drafts screen.
        reminder.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        next(main, RepairDraftActivity::class.java)
    }

    /** M6: messages newest first, a tap shows one; read messages no longer light the dot. */
    @Test
    fun messagesAndDetail() {
        val main = main()
        val view = home(main).requireView()
        waitFor("unread dot") { view.findViewById<View>(R.id.iv_dot).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.iv_msg).performClick()
        val list = next(main, MessageActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_message)
        // Three messages, and row 0 is the newest.
        waitFor("messages") { rv.adapter!!.itemCount == 3 }
        clickRow(rv, 0)
        val info = next(list, MessageInfoActivity::class.java)
        assertEquals("审批结果|2026-12-17 08:30:00|您的延期申请已通过。",
            info.text(R.id.tv_title) + "|" + info.text(R.id.tv_time) + "|" + info.text(R.id.tv_content))
        // A new MainActivity asks for the unread state again; reading the detail has cleared the
        // dot.
        val again = start(MainActivity::class.java).get()
        val unread = ViewModelProviders.of(home(again))[HomeViewModel::class.java].unreadModel
        // Waits for the answer, so that the hidden dot reflects it.
        waitFor("unread checked again") { unread.value != null }
        assertEquals(View.GONE, home(again).requireView().findViewById<View>(R.id.iv_dot).visibility)
    }

    /** M7: counts and latest times by category, and the seven links with the project. */
    @Test
    fun taskCountsAndLinks() {
        val main = main(lngLat = nearGarden)
        home(main).requireView().findViewById<View>(R.id.tv_task).performClick()
        val counts = next(main, TaskMsgActivity::class.java)
        waitFor("counts") { counts.findViewById<View>(R.id.tv_repair_count).visibility == View.VISIBLE }
        // Pairs are joined as "count time": repair 2 at 11:05, patrol 2 at 20:00, approval 1 at
        // 08:45 and complaint 1 at 13:30.
        assertEquals("2 11:05|2 20:00|1 08:45|1 13:30", listOf(R.id.tv_repair_count to R.id.tv_repair_time, R.id.tv_patrol_count to R.id.tv_patrol_time,
            R.id.tv_approval_count to R.id.tv_approval_time, R.id.tv_complain_count to R.id.tv_complain_time)
            .joinToString("|") { counts.text(it.first) + " " + counts.text(it.second) })
        // The visit count stays invisible.
        assertEquals(View.INVISIBLE, counts.findViewById<View>(R.id.tv_visit_count).visibility)
        val links = listOf(R.id.rl_repair to RepairHistoryActivity::class.java, R.id.rl_quality to QualityTaskActivity::class.java,
            R.id.rl_patrol to PatrolActivity::class.java, R.id.rl_visit to VisitListActivity::class.java,
            R.id.rl_update to QualityModifyActivity::class.java, R.id.rl_approval to ApprovalActivity::class.java,
            R.id.rl_complain to ComplainListActivity::class.java)
        // Each of the seven links is checked for its target screen and for p1 as the project.
        links.forEach { (id, cls) ->
            counts.click(id)
            val intent = shadowOf(counts).nextStartedActivity
            assertEquals(cls.name, intent.component!!.className)
            assertEquals("p1", intent.getParcelableExtra<PropertyEntity>("property")!!.id)
        }
    }

    /** M8: notices from the menu, newest first; a tap opens the notice's page. */
    @Test
    fun noticesListAndOpen() {
        val main = main()
        // Row 7 of the grid is 公告, in the order asserted in menuEntriesOpenTheirScreens.
        clickRow(menu(main), 7)
        val notices = next(main, NoticeActivity::class.java)
        val rv = notices.findViewById<RecyclerView>(R.id.rv_notice)
        waitFor("notices") { rv.adapter!!.itemCount == 3 }
        // Row 1 is 停水通知; its content reaches the page as an extra.
        clickRow(rv, 1)
        val page = next(notices, WebViewActivity::class.java).intent
        assertEquals("停水通知", page.getStringExtra("title"))
        assertTrue(page.getStringExtra("content")!!.contains("12月20日9:00-12:00"))
        // The list came from api/queryReleaseInformation.
        assertFalse(called("api/queryReleaseInformation").isEmpty())
    }
}
