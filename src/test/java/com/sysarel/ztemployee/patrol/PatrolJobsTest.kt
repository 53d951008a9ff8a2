package com.sysarel.ztemployee.patrol

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.str
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.PropertyEntity
import com.sysarel.ztemployee.ui.activity.ImageViewerActivity
import com.sysarel.ztemployee.ui.activity.OptionSucActivity
import com.sysarel.ztemployee.ui.activity.ScannerActivity
import com.sysarel.ztemployee.ui.patrol.PatrolActivity
import com.sysarel.ztemployee.ui.patrol.PatrolTaskActivity
import com.sysarel.ztemployee.ui.patrol.TaskActionActivity
import com.sysarel.ztemployee.ui.patrol.TaskInfoActivity
import com.sysarel.ztemployee.ui.patrol.TaskInvokeActivity
import com.sysarel.ztemployee.ui.task.TaskDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** P1-P7: one test per job, from the screen that opens it. */
class PatrolJobsTest : PatrolTestBase() {

    /** Taps day [day] of the month the calendar shows (a 700 x 700 grid: a weekday row, then six weeks). */
    private fun CalendarView.tap(day: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY))
        layout(0, 0, 700, 700)
        val cell = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1 + day - 1
        val x = 100f * (cell % 7) + 50
        val y = 100f * (cell / 7 + 1) + 50
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** P1: 综合巡逻 on the home screen opens the calendar of the project: today's count, days with tasks open their list. */
    @Test
    fun p1_calendar() {
        val main = main(lngLat = 114.30 to 30.59)
        val menu = home(main).requireView().findViewById<RecyclerView>(R.id.rv_menus)
        clickRow(menu, 3)
        val patrol = next(main, PatrolActivity::class.java)
        waitFor("today's count") { patrol.text(R.id.tv_today).isNotEmpty() }
        assertEquals("今日待办:  4项", patrol.text(R.id.tv_today))
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", patrol.text(R.id.tv_date))
        val calendar = patrol.findViewById<CalendarView>(R.id.calendarView)
        // a day without tasks (not yesterday, today or the day after tomorrow) opens nothing
        val d = now.get(Calendar.DAY_OF_MONTH)
        calendar.tap((1..28).first { it !in listOf(d - 1, d, d + 2) })
        assertNull(shadowOf(patrol).nextStartedActivity)
        calendar.tap(d)
        val list = next(patrol, PatrolTaskActivity::class.java).intent
        assertEquals(today, list.getStringExtra("time"))
        assertEquals("p1", list.getParcelableExtra<PropertyEntity>("property")!!.id)
    }

    /** P2: the day's list by tab, the tabs' counts, and the name search. */
    @Test
    fun p2_dayByTabsWithBadges() {
        val day = day()
        waitFor("the day's tasks") { day.shown(0).size == 7 }
        assertEquals(listOf("pt1", "pt11", "pt6", "pt8", "pt9", "pt10", "pt2"), day.shown(0))
        assertEquals("XL0001|早班巡逻|计划时间：$today 00:00:00 - $today 12:00:00|待办",
            day.row(0, "pt1").let { listOf(R.id.tv_task_no, R.id.tv_content, R.id.tv_time, R.id.tv_state).joinToString("|") { id -> it.text(id) } })
        assertEquals(listOf("延期审批中", "已完成", "不同意"), listOf("pt11", "pt6", "pt8").map { day.row(0, it).text(R.id.tv_state) })
        val tabs = day.findViewById<TabLayout>(R.id.tab_task)
        fun badge(tab: Int) = tabs.getTabAt(tab)!!.customView!!.findViewById<TextView>(R.id.tv_tab_num)
        waitFor("badges") { badge(1).text.isNotEmpty() }
        assertEquals(listOf("3", "1", "1", "1", "1"), (1..5).map { badge(it).text.toString() })
        assertEquals(View.GONE, badge(0).visibility)

        tabs.getTabAt(2)!!.select()
        waitFor("delayed") { day.shown(2) == listOf("pt2") }
        day.findViewById<EditText>(R.id.edt_search).apply { setText("巡逻"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("search") { day.shown(0) == listOf("pt1", "pt11", "pt9", "pt10", "pt2") }
        assertEquals("巡逻", backend.received.last { it.path == "api/queryPatrolTaskList" }["name"])
        day.findViewById<EditText>(R.id.edt_search).apply { setText("无此任务"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("nothing found") { day.shown(0).isEmpty() }
    }

    /** P3: while a patrol runs (its id kept), only that task opens; the tip above the tabs opens it too. */
    @Test
    fun p3_openATaskOneRunningAtATime() {
        app.context.putString("taskId", "pt1") // as TaskInvokeActivity keeps it when a patrol starts
        val day = day()
        waitFor("running tip") { day.findViewById<View>(R.id.tv_number).visibility == View.VISIBLE }
        day.row(0, "pt8").performClick()
        assertEquals("请先执行已经开始了的巡逻任务！", lastToast())
        assertNull(shadowOf(day).nextStartedActivity)
        day.row(0, "pt1").findViewById<View>(R.id.tv_invoke).performClick()
        val opened = next(day, TaskInfoActivity::class.java).intent
        assertEquals(listOf("pt1", "1", "0", 1, "p1"), listOf(opened.getStringExtra("id"), opened.getStringExtra("state"),
            opened.getStringExtra("apply"), opened.getIntExtra("type", 0), opened.getParcelableExtra<PropertyEntity>("property")!!.id))
        day.click(R.id.tv_number)
        val tip = next(day, TaskInfoActivity::class.java)
        assertEquals(listOf("pt1", "1"), listOf(tip.intent.getStringExtra("id"), tip.state))
    }

    /** P4: a pending application is revoked from its row, after a confirmation; the row is to do again. */
    @Test
    fun p4_revokeAPendingApplication() {
        val day = day()
        val row = day.row(0, "pt11")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tv_rollback, R.id.tv_invoke).map { row.findViewById<View>(it).visibility })
        fun confirm(): AlertDialog {
            row.findViewById<View>(R.id.tv_rollback).performClick()
            idle()
            return day.page(0).childFragmentManager.fragments.filterIsInstance<AlertDialog>().last()
        }
        // 取消 keeps the application
        confirm().dialog!!.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertTrue(backend.received.none { it.path == "api/revokeTaskReview" })
        val confirm = confirm()
        assertEquals("确认撤销XL0011 凌晨巡逻 \n任务申请", confirm.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        waitFor("revoked and listed again") { task("pt11").str("apply") == "0" && day.row(0, "pt11").text(R.id.tv_state) == "超时待办" }
        assertEquals(View.VISIBLE, day.row(0, "pt11").findViewById<View>(R.id.tv_invoke).visibility)
        assertEquals(listOf("pt11", "1"), backend.received.last { it.path == "api/revokeTaskReview" }.let { listOf(it["id"], it["type"]) })
    }

    /** P5: the detail of a task to do, and its start: the camera scans a point of the task, which opens the patrol there. */
    @Test
    fun p5_detailAndStartByScanning() {
        val info = info("pt1")
        assertEquals(listOf("早班巡逻", "计划时间：$today 00:00:00 - $today 12:00:00", "巡逻路线：1栋线路"),
            listOf(R.id.tv_title, R.id.tv_time, R.id.tv_line).map { info.text(it) })
        val stations = info.findViewById<LinearLayout>(R.id.task_layout)
        assertEquals(listOf("1栋大堂 未巡逻", "地下车库入口 未巡逻"),
            (0 until stations.childCount).map { stations.getChildAt(it).let { r -> r.text(R.id.tv_left) + " " + r.text(R.id.tv_right) } })
        shadowOf(app.context).grantPermissions(Manifest.permission.CAMERA)
        info.click(R.id.tv_ok)
        val scanner = next(info, ScannerActivity::class.java)
        scanner.scan("Ppos2")
        val patrol = shadowOf(scanner).nextStartedActivity
        assertEquals(TaskInvokeActivity::class.java.name, patrol.component!!.className)
        assertEquals(listOf("pos2", "pt1", "p1", 1), listOf(patrol.getStringExtra("data"), patrol.getParcelableExtra<PatrolInfoEntity>("patrol")!!.id,
            patrol.getParcelableExtra<PropertyEntity>("property")!!.id, patrol.getIntExtra("type", 0)))
    }

    /** At 1栋大堂 of pt1: a photo (watermarked, uploaded) and option [option] for the first item, the other two answered, [remark], submitted. */
    private fun TaskInvokeActivity.patrolHall(option: String, remark: String) {
        item(0, 0).findViewById<View>(R.id.iv_upload).performClick()
        idle()
        dialog()!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        answer(this, pickedPhoto())
        waitFor("photo uploaded") { backend.uploads.isNotEmpty() && supportFragmentManager.findFragmentByTag("loading") == null }
        item(0, 0).findViewById<ViewGroup>(R.id.rg).views().filterIsInstance<TextView>().first { it.text == option }.performClick()
        item(0, 1).findViewById<EditText>(R.id.et_item).setText("照明正常")
        item(0, 2).findViewById<EditText>(R.id.et_item).setText("9")
        val station = findViewById<RecyclerView>(R.id.rv_station).row(0)
        station.findViewById<EditText>(R.id.edt_content).setText(remark)
        station.findViewById<View>(R.id.tv_commit).performClick()
        waitFor("submitted") { isFinishing }
    }

    /** P6: at the scanned point: check items, a photo (watermarked, uploaded), a remark, submit; positions go up meanwhile. */
    @Test
    fun p6_executeAPatrol() {
        main(lngLat = 114.30 to 30.59)
        fix(114.30, 30.59, age = 60_000) // the last fix is a minute old: the patrol asks for a new one
        val patrol = invoke("pt1", "pos1")
        assertEquals("pt1", app.context.getString("taskId", ""))
        fix(114.306, 30.593)
        waitFor("position sent") { backend.rows("patrolTracks").isNotEmpty() }
        assertEquals("pt1 114.306,30.593", backend.rows("patrolTracks").last().let { it.str("patrolTaskId") + " " + it.str("lonlat") })

        patrol.patrolHall("正常", "大堂无异常")
        assertTrue(patrol.tempWatermark.startsWith("早班巡逻 张伟 "))
        assertEquals(7, next(patrol, OptionSucActivity::class.java).intent.getIntExtra("type", 0))

        val done = task("pt1").getAsJsonArray("patrolPositionWarppers")[0].asJsonObject
        assertEquals("1 大堂无异常", done.str("state") + " " + done.str("content"))
        val items = done.getAsJsonArray("checkItems").map { it.asJsonObject }
        assertEquals(listOf("o1", "照明正常", "9"), listOf(items[0].str("patrolOptionId"), items[1].str("result"), items[2].str("score")))
        assertEquals(backend.url + "files/" + backend.uploads.keys.single(), items[0].str("img"))
        assertEquals("1", task("pt1").str("state")) // the car park is still to patrol
    }

    /** P7: from the task's menu, an application to forward it to a colleague, who is picked; the detail closes. */
    @Test
    fun p7_applyToForward() {
        val info = info("pt1")
        info.findViewById<SimpleToolbar>(R.id.simpleToolbar).menu.performIdentifierAction(R.id.action_forward, 0)
        idle()
        val action = next(info, TaskActionActivity::class.java)
        assertEquals(listOf("巡逻任务", "pt1", "早班巡逻", "$today 00:00:00 - $today 12:00:00"),
            listOf(R.id.tv_type, R.id.tv_code, R.id.tv_name, R.id.tv_time).map { action.text(it) })
        waitFor("receivers") { backend.received.any { it.path == "api/queryAllUser" } }
        action.click(R.id.tv_receiver)
        pickOption(action, "李娜")
        action.findViewById<EditText>(R.id.edt_content).setText("临时调岗，请李娜代巡")
        action.click(R.id.tv_submit)
        waitFor("applied") { action.isFinishing }
        assertEquals("申请提交成功", lastToast())
        returnResult(info, action)
        assertTrue(info.isFinishing)

        val review = backend.rows("taskReviews").last()
        assertEquals(listOf("1", "1", "pt1", "1002", "李娜", "临时调岗，请李娜代巡", "0"),
            listOf("type", "category", "taskId", "nowUserId", "reviewUser", "applyDirections", "state").map { review.str(it) })
        assertEquals(listOf("1", "1"), listOf(task("pt1").str("apply"), task("pt1").str("applyType")))
    }

    /** T6: a patrolled station opens its record from the task detail: time, remark, each item 合格 or 不合格 as answered, a photo enlarged. */
    @Test
    fun t6_patrolledStationShowsItsRecord() {
        main(lngLat = 114.30 to 30.59)
        val patrol = invoke("pt1", "pos1")
        fix(114.30, 30.59)
        patrol.patrolHall("异常", "消防通道有杂物")
        started(patrol) // the gallery, then the success screen
        val info = info("pt1")
        info.findViewById<ViewGroup>(R.id.task_layout).getChildAt(1).performClick()
        assertNull(shadowOf(info).nextStartedActivity) // the car park is not patrolled yet
        info.findViewById<ViewGroup>(R.id.task_layout).getChildAt(0).performClick()
        val record = next(info, TaskDetailsActivity::class.java)
        assertTrue(record.text(R.id.tv_time).startsWith("巡逻时间：$today "))
        assertEquals("消防通道有杂物", record.text(R.id.edt_content))
        val items = record.findViewById<RecyclerView>(R.id.rv_items)
        assertEquals(listOf("消防通道是否畅通   不合格", "照明是否正常   合格", "门禁是否完好   合格"), (0..2).map { items.row(it).text(R.id.tv_name) + items.row(it).text(R.id.rb_ok) })
        items.row(0).findViewById<RecyclerView>(R.id.rv_image).row(0).performClick()
        val viewer = shadowOf(record).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(arrayListOf(backend.url + "files/" + backend.uploads.keys.single()) to 0, viewer.getStringArrayListExtra("data") to viewer.getIntExtra("index", 0))
    }
}
